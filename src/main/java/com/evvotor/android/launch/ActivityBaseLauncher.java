/*
 * Entry activity that settles whether the app runs with the phone or the TV interface, then hands
 * control to a launcher presenter. On a phone launch with no stored APP_TYPE_KEY, it shows a
 * chooser and a confirmation dialog. A stored TV value switches the static App.appType, which this
 * class and its subclass both read and write. startLoadInfoApp saves the choice and drives
 * PresenterLauncerImpl, which calls back through the ViewLaunch methods to open the splash,
 * registration or login screen, or a retry screen when there is no internet.
 */
package com.evvotor.android.launch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evvotor.android.ActivityBase;
import com.evvotor.android.App;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.tv.R;

import io.fabric.sdk.android.Fabric;

public class ActivityBaseLauncher extends ActivityBase implements ViewLaunch
{
    public static final String TAG = "ActivityBaseLauncher";
    PresenterLauncer presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before any UI branch, so crashes in both the chooser and the load
        // path are reported.
        Fabric.with(this, new Crashlytics());
        boolean isNeedShowDialog = false;
        // Only phone-type launches read the saved choice. A TV launch skips the chooser and loads
        // at once.
        if(App.appType == App.AppType.PHONE)
        {
            // A saved "TV" switches to TV, a saved "PHONE" keeps PHONE, and a missing value brings
            // up the chooser.
            String appTypeName = preferences.getString("APP_TYPE_KEY", null);
            if (appTypeName == null)
            {
                isNeedShowDialog = true;
            }
            else if (appTypeName.equals(App.AppType.TV.name()))
            {
                App.appType = App.AppType.TV;
            }
        }
        if (isNeedShowDialog)
        {
            setContentView(R.layout.activity_launch);
            showChooseInterfaceWindow();
        }
        else
        {
            startLoadInfoApp();
        }
    }

    @Override
    public void startApp()
    {
        Intent intent = new Intent(this, ActivitySplash.class);
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back does not return to it; the
        // other two navigation methods do the same.
        finish();
    }

    @Override
    public void showRegistration()
    {
        Intent intent = new Intent(this, ActivityRegistration.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void startLoginActivity()
    {
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showInternetUnanvailableError()
    {
        // Swaps in a new layout. The reload button then calls getAnalyticsId again on the existing
        // presenter rather than recreating it.
        setContentView(R.layout.phone_activity_launch);
        findViewById(R.id.launch_error_layout).setVisibility(View.VISIBLE);
        Button reloadButton = findViewById(R.id.reload_button);
        reloadButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(presenter != null)
                {
                    presenter.getAnalyticsId();
                }
            }
        });
        if(App.appType == App.AppType.TV)
        {
            // Gives the reload button focus so a remote control can trigger it without navigating.
            reloadButton.requestFocus();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * The agree button keeps the current PHONE type. The other button switches to TV before the
     * same confirmation dialog.
     */
    private void showChooseInterfaceWindow()
    {
        ViewGroup mainLayout = findViewById(R.id.launch_main_layout);
        ViewGroup contentLayout = findViewById(R.id.launch_content_layout);
        contentLayout.setVisibility(View.VISIBLE);
        mainLayout.setBackgroundResource(R.mipmap.phone_splash_background);
        TextView messageTextView = findViewById(R.id.launch_title_textview);
        messageTextView.setText(getString(R.string.we_checked_device));
        Button agreeButton = findViewById(R.id.agree_button);
        agreeButton.setText(getString(R.string.load_phone_version_title));
        agreeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showPopUp();

            }
        });
        Button dontAgreeButton = findViewById(R.id.back_button);
        dontAgreeButton.setText(getString(R.string.load_tv_version_title));
        dontAgreeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Set before showPopUp so the dialog's message uses the TV title string.
                App.appType = App.AppType.TV;
                showPopUp();
            }
        });
        // TV option receives initial focus.
        dontAgreeButton.requestFocus();
    }

    private void showPopUp()
    {
        // Hides the choice buttons and shows progress while the dialog waits. Because the dialog
        // is not cancelable, the user must answer yes or no.
        findViewById(R.id.launch_progress_bar).setVisibility(View.VISIBLE);
        ViewGroup contentLayout = findViewById(R.id.launch_content_layout);
        contentLayout.setVisibility(View.GONE);
        String appTitle = App.appType == App.AppType.TV ? getString(R.string.tv_title) : getString(R.string.table_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention).setCancelable(false)
                .setMessage(getString(R.string.are_you_sure_title) + appTitle + getString(R.string.question_symbol_title))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                        startLoadInfoApp();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        findViewById(R.id.launch_progress_bar).setVisibility(View.GONE);
                        findViewById(R.id.launch_content_layout).setVisibility(View.VISIBLE);
                        // Choosing "no" resets to PHONE, undoing a TV pick, and shows the chooser
                        // again.
                        App.appType = App.AppType.PHONE;
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startLoadInfoApp()
    {

        // Saving before the load means the next launch reads the choice and skips the chooser.
        preferences.edit().putString("APP_TYPE_KEY", App.appType.name()).apply();

        // onPause may already have created the presenter, so it is reused rather than replaced.
        if (presenter == null)
        {
            presenter = new PresenterLauncerImpl(this);
        }
        // The presenter is resumed before getAnalyticsId starts the load sequence.
        presenter.onResume();
        presenter.getAnalyticsId();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing while the chooser is showing happens before startLoadInfoApp, so a presenter is
        // created here to avoid a null call.
        if (presenter == null)
        {
            presenter = new PresenterLauncerImpl(this);
        }
        presenter.onPause();
    }
}
