package com.evvotor.android.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits of the launch and sign-in tests: requests run on OkHttp's and Rx's threads, their answers
 * on the main looper, which is idled while waiting (up to 10 s).
 */
public class Flow {

    /** The app as on a device, which always has an ANDROID_ID (the app's device id). */
    public static class DeviceApp extends App {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-id");
            super.onCreate();
        }
    }

    /** The launcher activity that the manifest names for that category, started as the launcher starts it. */
    public static Activity launch(String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage("com.evvotor.tv");
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName("com.evvotor.tv", name);
        try {
            return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests a screen sends on its own (several loads may overlap) answer first. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The next activity the app starts, which must be of that class. */
    public static Intent started(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next activity the app started, which must be of that class, with its intent. */
    public static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity, started(activity)).setup().get();
    }

    /** Clicks the button with that text once the screen shows it. */
    public static void click(Activity activity, String button) {
        await(() -> find(activity.getWindow().getDecorView(), android.widget.Button.class, button)).performClick();
    }

    /** The message of the dialog that action brings up. */
    public static String dialogAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static <T> T get(Observable<T> call) {
        return call.timeout(10, TimeUnit.SECONDS).toBlocking().single();
    }

    /** Signs in as the auth screens do, storing login, password and auth key; registers first. */
    public static void signIn(String login, String type, String password) {
        User user = get(App.nemoApi.registerNewPassword(login, "", type, password));
        String pass = user.password == null || user.password.isEmpty() ? password : user.password;
        App.getPreferences().edit().putString("login", user.login).putString("password", pass).apply();
        get(App.nemoApi.auth(get(App.nemoApi.registerPreparePassword(user.login, "", type, pass,
                App.getDeviceModel(), "test-device", "android_phone")).token));
    }

    /** Loads categories and packages as PresenterSplashImpl does. */
    public static void loadCatalogue() {
        App.categories.clear();
        App.categories.addAll(get(App.nemoApi.getChannelsTree()));
        App.packages.clear();
        App.packages.addAll(get(App.nemoApi.listTarifs()));
    }

    /** The first view under root of that class whose text is that text (or any, if null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || (root instanceof TextView
                && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
