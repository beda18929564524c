package com.evvotor.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: Robolectric stands in for the device. It starts the stand-in server and
 * points the app at it, installs the billing stand-in, launches the launcher activity that the
 * manifest names for the variant, and follows each activity the app starts until the app waits for
 * the user, as a device with its own ANDROID_ID would. For each screen it prints the activity, its visible texts and any dialog that is up, and
 * writes a PNG under target/screens. It makes no choice for the user.
 * Run with: mvn test -Dtest=Start -Dvariant=phone (or tv). Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    private static final long SETTLE_MILLIS = 6000;

    @Test
    public void run() throws Exception {
        boolean tv = "tv".equals(System.getProperty("variant", "phone"));
        RuntimeEnvironment.setQualifiers(tv ? "w960dp-h540dp-land" : "w360dp-h640dp-port");
        StandIn.start();
        // A device has an ANDROID_ID before the app starts; the app sends it as its device id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "robolectric-device");
        Application app = RuntimeEnvironment.getApplication();
        BillingStandIn.install(app);

        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = launch;
        ActivityController<? extends Activity> previous = null;
        for (int screen = 1; next != null && screen <= 12; screen++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            if (previous != null && previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
            next = settle(app);
            Activity activity = controller.get();
            print(screen, activity, new File(dir, String.format("%02d-%s-%s.png", screen,
                    tv ? "tv" : "phone", activity.getClass().getSimpleName())));
            previous = controller;
        }
    }

    /** Lets the app's requests and main-thread work run; returns the next activity it starts, if any. */
    private static Intent settle(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MILLIS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void print(int screen, Activity activity, File png) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        for (String text : texts(decor, new ArrayList<>())) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("   dialog: " + String.join(" | ", texts(dialogView, new ArrayList<>())));
                canvas.save();
                canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                        (bitmap.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
