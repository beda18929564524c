package com.evvotor.android.api;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.Token;
import com.evvotor.android.api.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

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

    @Before
    public void setUp() {
        StandIn.start();
    }

    private static <T> T get(Observable<T> call) {
        return call.timeout(10, TimeUnit.SECONDS).toBlocking().single();
    }

    private static Token prepare(String login, String type, String password) {
        return get(App.nemoApi.registerPreparePassword(login, "", type, password, App.getDeviceModel(),
                "device", "android_phone"));
    }

    /** As the offer screen does: register the device as a uid user, then log in with its password. */
    private static void loginDevice(String deviceId) {
        User user = get(App.nemoApi.registerNewPassword(deviceId, "", NemoApi.AUTH_TYPE_UID, ""));
        get(App.nemoApi.auth(prepare(user.login, NemoApi.AUTH_TYPE_UID, user.password).token));
    }

    @Test
    public void loginGivesAnAuthKeyAndAWrongPasswordIsRefusedWithItsCode() {
        get(App.nemoApi.registerNewPassword("viewer@example.com", "", NemoApi.AUTH_TYPE_EMAIL, "secret1"));
        get(App.nemoApi.auth(prepare("viewer@example.com", NemoApi.AUTH_TYPE_EMAIL, "secret1").token));
        assertNotEquals("", App.getInstance().getAuthKey());
        try {
            prepare("viewer@example.com", NemoApi.AUTH_TYPE_EMAIL, "secret2");
            fail();
        } catch (RuntimeException e) {
            assertEquals(ApiErrorThrowable.ERROR_WRONG_PASSWORD, ((ApiErrorThrowable) e.getCause()).getCode());
        }
    }

    @Test
    public void aRecordShowsInTheEpgAndInTheRecordsList() {
        loginDevice("device-records");
        Program next = get(App.nemoApi.getEpg(0, 1, new int[]{1})).get(0).program_list.get(1);
        assertTrue(next.isAvailableForRecording());

        get(App.nemoApi.setRecordToProgram(next.id));

        Program again = null;
        for (Program p : get(App.nemoApi.getEpg(1, 2, new int[]{1})).get(0).program_list) {
            again = p.id == next.id ? p : again;
        }
        assertEquals(Program.StatusRecorded.RECORDING, again.getRecordStatus());
        assertTrue(next.isInRecorded(get(App.nemoApi.getNpvrPrograms()).program_list));
    }

    @Test
    public void aPromoActionMakesItsPackageChannelsAvailable() {
        loginDevice("device-promo");
        Actions action = get(App.nemoApi.actionsAvailable()).get(0);
        int channelId = action.tarifs.get(0).getPluginOptions().get("nemo.tv.epg").get(0).channel_list.get(0).getId();
        assertEquals(0, channel(channelId).available);

        get(App.nemoApi.activateAction(action.id));

        assertEquals(1, channel(channelId).available);
        assertTrue(get(App.nemoApi.actionsAvailable()).isEmpty());
    }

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
