/*
 * Checks answers from the server that StandIn starts, going through the app's NemoClient and
 * App.nemoApi. Each test signs in with its own login or device id, because the server is shared
 * across tests and keeps its accounts. Flow.get takes a call's result and, as the login test
 * shows, raises a RuntimeException whose cause is the ApiErrorThrowable. One test subscribes by
 * hand to see every event of a failing call.
 */
package com.evvotor.android.api;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.launch.Flow;
import com.evvotor.stub.NemoStubServer;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;

import static com.evvotor.android.launch.Flow.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the stand-in server's answers rest on, through the app's own NemoApi (App.nemoApi) as
 * the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class NemoApiStandInTest {

    /**
     * StandIn.start returns the same server each time, so data made by one test is still there for
     * the later ones.
     */
    private NemoStubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @Test
    public void anAnswerThatIsNotJsonEndsTheCallWithItsErrorAlone() {
        // A thread-safe list lets the test thread read events while the subscriber adds to them.
        List<String> events = new CopyOnWriteArrayList<>();
        // An image path gives a body that is not JSON; unsafeSubscribe skips RxJava's
        // SafeSubscriber wrapper, so any onNext or onCompleted after onError would be recorded
        // rather than dropped.
        new NemoClient.Builder().build().call(new Request.Builder().url(server.url() + "img/channel/1.png").build())
                .unsafeSubscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        events.add("completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        events.add("error");
                    }

                    @Override
                    public void onNext(String s) {
                        events.add("next");
                    }
                });
        // Waiting for the first event and then settling gives a late second event time to arrive
        // before the list is compared.
        Flow.await(() -> !events.isEmpty());
        Flow.settle();
        assertEquals(Collections.singletonList("error"), events);
    }

    @Test
    public void loginGivesAnAuthKeyAndAWrongPasswordIsRefusedWithItsCode() {
        Flow.signIn("viewer@example.com", NemoApi.AUTH_TYPE_EMAIL, "secret1");
        assertNotEquals("", App.getInstance().getAuthKey());
        try {
            get(App.nemoApi.registerPreparePassword("viewer@example.com", "", NemoApi.AUTH_TYPE_EMAIL, "secret2",
                    App.getDeviceModel(), "device", "android_phone"));
            fail();
        } catch (RuntimeException e) {
            assertEquals(ApiErrorThrowable.ERROR_WRONG_PASSWORD, ((ApiErrorThrowable) e.getCause()).getCode());
        }
    }

    @Test
    public void aRecordShowsInTheEpgAndInTheRecordsList() {
        Flow.signIn("device-records", NemoApi.AUTH_TYPE_UID, "");
        // Index 1 of the first channel's programme list must be open for recording before a record
        // is set on it.
        Program next = get(App.nemoApi.getEpg(0, 1, new int[]{1})).get(0).program_list.get(1);
        assertTrue(next.isAvailableForRecording());

        get(App.nemoApi.setRecordToProgram(next.id));

        // The guide is fetched again and scanned for the same id; the last match wins, and if
        // nothing matches, again stays null and the next assertion throws NullPointerException.
        Program again = null;
        for (Program p : get(App.nemoApi.getEpg(1, 2, new int[]{1})).get(0).program_list) {
            again = p.id == next.id ? p : again;
        }
        assertEquals(Program.StatusRecorded.RECORDING, again.getRecordStatus());
        assertTrue(next.isInRecorded(get(App.nemoApi.getNpvrPrograms()).program_list));
    }

    @Test
    public void aPromoActionMakesItsPackageChannelsAvailable() {
        Flow.signIn("device-promo", NemoApi.AUTH_TYPE_UID, "");
        // The first tariff of the first offered action lists channels under the "nemo.tv.epg"
        // option; its first channel must go from available 0 to 1, and the action must then drop
        // out of the list.
        Actions action = get(App.nemoApi.actionsAvailable()).get(0);
        int channelId = action.tarifs.get(0).getPluginOptions().get("nemo.tv.epg").get(0).channel_list.get(0).getId();
        assertEquals(0, channel(channelId).available);

        get(App.nemoApi.activateAction(action.id));

        assertEquals(1, channel(channelId).available);
        assertTrue(get(App.nemoApi.actionsAvailable()).isEmpty());
    }

    /**
     * Searches every category of the channel tree in turn and returns the first channel with the
     * id, or null, which makes a caller's read of available throw.
     */
    private static Channel channel(int id) {
        List<Category> categories = get(App.nemoApi.getChannelsTree());
        for (Category category : categories) {
            for (Channel channel : category.channel_list) {
                if (channel.getId() == id) {
                    return channel;
                }
            }
        }
        return null;
    }
}
