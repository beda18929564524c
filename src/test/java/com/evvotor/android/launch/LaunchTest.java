/*
 * Drives the phone and TV launchers through Robolectric and checks where each launch routes: the
 * first phone launch asks phone or TV and stores the answer, a launch with no server shows an
 * error layout whose reload goes on, and the stored login and auth key choose login or splash.
 * Error answers to a stored key either clear it and open login or make the app authenticate again.
 * Requests reach the server through the nemo.url system property, so fakeServer repoints it at a
 * local JDK HttpServer and tearDown stops that server after the test.
 */
package com.evvotor.android.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.stub.NemoStubServer;
import com.evvotor.tv.R;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.launch;
import static com.evvotor.android.launch.Flow.signIn;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The launchers against the stand-in server: the phone or TV choice, no network, a blocked or expired
 * key, the analytics batch, and the launcher's routing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Flow.DeviceApp.class)
public class LaunchTest {

    /**
     * Started again before every test; its url() is what tests write back into nemo.url after
     * pointing requests elsewhere.
     */
    private NemoStubServer server;
    /**
     * Set only by fakeServer, so it stays null in most tests, which is why tearDown checks it
     * before stopping.
     */
    private HttpServer fake;

    @Before
    public void setUp() {
        // A fresh server per test keeps accounts and records from one test out of the next.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        if (fake != null) {
            fake.stop(0);
        }
    }

    /** A server that answers every call with this error code, but auth and calls with its new key. */
    private void fakeServer(int code) throws Exception {
        // Port 0 lets the system pick a free port; the chosen one is read back from getAddress()
        // when nemo.url is built.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            // auth is the only call here sent without an authkey.
            String query = ex.getRequestURI().getQuery();
            // Three answers by query: no authkey gets the new key "renewed", the key "renewed"
            // gets an analytics id, and any other key gets the error code. A call with
            // "expired-key" therefore fails until the app authenticates again, and its retry with
            // "renewed" succeeds.
            byte[] body = (!query.contains("authkey=") ? "{\"result\":{\"authkey\":\"renewed\"}}"
                    : query.contains("authkey=renewed") ? "{\"result\":{\"analytics_id\":\"a-renewed\"}}"
                    : "{\"error\":{\"code\":" + code + ",\"message\":\"x\"}}").getBytes(StandardCharsets.UTF_8);
            // The status is 200 even for errors, because the error travels in the JSON body; the
            // exact length lets close() end the response.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        // Every later request goes to this server until a test sets the property again.
        System.setProperty("nemo.url", "http://127.0.0.1:" + fake.getAddress().getPort() + "/");
    }

    /** Each launcher starts from the manifest, as the start command starts it. */
    @Test
    public void phoneAsksPhoneOrTvOnceAndTvGoesStraightOn() {
        // launch resolves the activity the manifest names for the plain launcher category, as the
        // home screen would.
        Activity first = launch(Intent.CATEGORY_LAUNCHER);
        assertEquals(ActivityPhoneLauncher.class, first.getClass());
        first.findViewById(R.id.agree_button).performClick();
        // The agree button brings up the phone-or-TV dialog; the latest dialog is that one.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(ActivityRegistration.class);
        assertEquals("PHONE", App.getPreferences().getString("APP_TYPE_KEY", null));

        // With APP_TYPE_KEY now stored, a second phone launch goes straight to registration and
        // shows no dialog.
        Robolectric.buildActivity(ActivityPhoneLauncher.class).setup();
        started(ActivityRegistration.class);

        // The leanback category resolves to the TV launcher, which asks nothing and sets
        // App.appType to TV itself.
        assertEquals(ActivityTVLauncher.class, launch(Intent.CATEGORY_LEANBACK_LAUNCHER).getClass());
        started(ActivityRegistration.class);
        assertEquals(App.AppType.TV, App.appType);
    }

    @Test
    public void noServerShowsNoNetworkAndReloadGoesOn() throws Exception {
        // Signing in first stores a login, password and key, so the launcher has something to send
        // when the server is gone.
        signIn("offline@example.com", "email", "secret1");
        App.getPreferences().edit().putString("APP_TYPE_KEY", "PHONE").apply();
        StandIn.noServer();

        ActivityPhoneLauncher launcher = Robolectric.buildActivity(ActivityPhoneLauncher.class).setup().get();
        // findViewById can return null until the layout is set, so visibility is read only after a
        // null check.
        await(() -> launcher.findViewById(R.id.launch_error_layout) != null
                && launcher.findViewById(R.id.launch_error_layout).getVisibility() == View.VISIBLE);

        // The server address is restored before reload, so the retry reaches a live server.
        System.setProperty("nemo.url", server.url());
        launcher.findViewById(R.id.reload_button).performClick();
        started(ActivitySplash.class);
        // An analytics id is stored only after a successful answer, so a non-empty one shows the
        // reload really reached the server.
        assertFalse(App.getPreferences().getString("account_analytics_id", "").isEmpty());
    }

    @Test
    public void blockedKeyGoesToLoginWithItsDialogAndExpiredKeyRestartsTheLauncher() throws Exception {
        // The server does not know "unknown-key"; the launcher sends the user to login and clears
        // the stored login and key to empty strings rather than removing them.
        App.getPreferences().edit().putString("APP_TYPE_KEY", "PHONE").putString("login", "blocked@example.com")
                .putString("password", "secret1").putString("account_auth_key", "unknown-key").apply();
        Robolectric.buildActivity(ActivityPhoneLauncher.class).setup();
        android.content.Intent login = started(ActivityLogin.class);
        assertEquals("", App.getPreferences().getString("login", null));
        assertEquals("", App.getPreferences().getString("account_auth_key", null));
        // The login screen shows the blocked-key dialog from the intent the launcher gave it, so
        // it is built with that intent.
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class, login).setup().get();
        assertEquals(screen.getString(R.string.authkey_blocked_message),
                String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // Every call with "expired-key" now fails with -32125, which makes the splash start the
        // phone launcher again.
        fakeServer(-32125);
        // The splash is started directly rather than through the launcher, so the app type the
        // launcher would set is set here.
        App.appType = App.AppType.PHONE;
        App.getPreferences().edit().putString("account_auth_key", "expired-key").apply();
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        started(ActivityPhoneLauncher.class);
        // The launcher clears the task, which ends the splash and drops the loads it still has in
        // flight; left running, their -32125 answers would restart the launcher in the next test.
        splash.pause().stop().destroy();
    }

    @Test
    public void everyFifthEventSendsTheBatchOnceTheAnalyticsIdIsStored() {
        // Signing in and reaching the splash stores the analytics id that sending a batch needs.
        signIn("analytics@example.com", "email", "secret1");
        App.getPreferences().edit().putString("APP_TYPE_KEY", "PHONE").apply();
        Robolectric.buildActivity(ActivityPhoneLauncher.class).setup();
        started(ActivitySplash.class);

        // Cleared so exactly the five events below are queued, the count at which a batch is sent.
        App.statEvents.clear();
        for (int i = 0; i < 5; i++) {
            App.getInstance().registerEvent(new EventButtonAction("batch-" + i));
        }
        // Waits for the record of the last event queued; the server's records are copied to an
        // array before the scan.
        JsonObject record = await(() -> {
            for (JsonObject r : server.statRecords().toArray(new JsonObject[0])) {
                if (r.toString().contains("batch-4")) {
                    return r;
                }
            }
            return null;
        });
        assertEquals("button_action", record.get("type").getAsString());
        assertTrue(record.has("level"));
        // Once sent, the queued events are emptied.
        assertTrue(App.statEvents.isEmpty());
    }

    @Test
    public void launcherRoutesByStoredCredentialsAndRenewsAnExpiredKey() throws Exception {
        // A login with no auth key routes to the login screen.
        App.getPreferences().edit().putString("APP_TYPE_KEY", "PHONE").putString("login", "someone@example.com").apply();
        Robolectric.buildActivity(ActivityPhoneLauncher.class).setup();
        started(ActivityLogin.class);

        fakeServer(-32125);
        App.getPreferences().edit().putString("account_auth_key", "expired-key").apply();
        // With "expired-key" the first call fails, the app authenticates without a key, stores
        // "renewed", and its retry returns "a-renewed", so both stored values show the renewal
        // ran.
        Robolectric.buildActivity(ActivityPhoneLauncher.class).setup();
        started(ActivitySplash.class);
        assertEquals("renewed", App.getPreferences().getString("account_auth_key", null));
        assertEquals("a-renewed", App.getPreferences().getString("account_analytics_id", null));
    }
}
