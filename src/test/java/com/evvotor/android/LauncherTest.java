package com.evvotor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.android.launch.ActivityPhoneLauncher;
import com.evvotor.android.launch.ActivityTVLauncher;
import com.evvotor.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each launcher starts from the manifest as the start command starts it: resolved by its launcher
 * category, with App as the application.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Activity launch(String category) {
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

    @Test
    public void phoneLauncherAsksForTheInterface() {
        Activity activity = launch(Intent.CATEGORY_LAUNCHER);
        assertEquals(ActivityPhoneLauncher.class, activity.getClass());
        assertEquals(activity.getString(R.string.load_phone_version_title),
                ((Button) activity.findViewById(R.id.agree_button)).getText().toString());
    }

    @Test
    public void tvLauncherGoesOnToRegistration() throws InterruptedException {
        StandIn.start();
        Activity activity = launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        assertEquals(ActivityTVLauncher.class, activity.getClass());
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ActivityRegistration.class.getName(), next.getComponent().getClassName());
    }
}
