/*
 * Drives the login screen on the shared authentication layout. Intent extras can prefill the login
 * and ask for an alert about a blocked auth key. The screen wires buttons that switch to
 * registration, skip login, and reset the password. Pressing back asks whether to continue without
 * registering; agreeing opens the offer screen for a result.
 */
package com.evvotor.android.authentication.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PhoneNumberFormatter;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.android.authentication.registration.ActivityRegistration;
import com.evvotor.android.offer.ActivityOffer;
import com.evvotor.tv.R;

public class ActivityLogin extends  ActivityBaseAuthentication {

    /**
     * Intent extra keys: LOGIN carries a login to prefill, and SHOW_AUTHKEY_BLOCKED_ALERT_DIALOG
     * carries a boolean that shows the alert.
     */
    public static final String LOGIN = "login";
    public static final String SHOW_AUTHKEY_BLOCKED_ALERT_DIALOG = "showAuthKeyBlockedDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        boolean isNeedShowAuthKeyBlockedDialog = false;
        if (extras != null) {
            // Only a non-empty login replaces the field text, so a missing key leaves the field as
            // the layout set it.
            String login = extras.getString(LOGIN, "");
            if (login != null && !login.isEmpty()) {
                EditText editText = findViewById(R.id.login_edit_text);
                editText.setText(login);
            }
            // A missing key counts as false, so the alert shows only when the flag is set
            // explicitly.
            isNeedShowAuthKeyBlockedDialog = extras.getBoolean(SHOW_AUTHKEY_BLOCKED_ALERT_DIALOG, false);
        }
        if( isNeedShowAuthKeyBlockedDialog ){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog can be cancelled with back or an outside tap, and its one button just
            // dismisses it.
            builder.setCancelable(true)
                    .setMessage(R.string.authkey_blocked_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is cleared before "login" is added, so each return to this screen starts a
        // fresh analytics path, unlike screens that append.
        App.currentPath.clear();
        App.currentPath.add("login");
        App.sendChangePathEvent();
    }

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        // Unlike the change-phone screen, this screen keeps the keyboard when the login view is
        // used.
        return false;
    }

    @Override
    protected void setMainFieldsValue() {
        EditText loginEditText = findViewById(R.id.login_edit_text);
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();
        loginEditText.addTextChangedListener(phoneNumberFormatter);

        TextView titleTextView = findViewById(R.id.login_title);
        titleTextView.setText(R.string.login_title);

        Button registrationButton = findViewById(R.id.back_button);

        // On TV the whole prompt is one HTML-styled button label. On other builds it is split into
        // a white text view and the button's own blue text.
        if( App.appType == App.AppType.TV ){
            registrationButton.setText(Html.fromHtml(getResources().getString(R.string.try_to_registration_button_title)), TextView.BufferType.SPANNABLE);
        }else{
            TextView backButtonTextView = findViewById(R.id.back_button_text_part);
            backButtonTextView.setText(getString(R.string.try_to_login_title_part_white));
            backButtonTextView.setVisibility(View.VISIBLE);
            registrationButton.setText(getString(R.string.try_to_login_title_part_blue));
        }

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is only reported to the presenter, which decides the next screen.
                presenter.onBackButtonClicked();
            }
        });

        Button skipLoginButton = findViewById(R.id.skip_button);
        skipLoginButton.setVisibility(View.VISIBLE);
        skipLoginButton.setText(getResources().getString(R.string.skip_login_button_title));

        skipLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip is logged before the confirmation popup appears, so the event counts
                // taps even when the popup is then declined.
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.LOGIN_UID_REGISTRATION.toString()));
                showConfirmationPopup();
            }
        });

        final Button nextButton = findViewById(R.id.login_next_button);
        nextButton.setText(R.string.sign_in_button_title);


        final TextView forgotPassword = findViewById(R.id.forgot_password);
        forgotPassword.setVisibility(View.VISIBLE);

        // Making the text focusable lets remote or keyboard focus reach it, and the Enter handler
        // below depends on that.
        forgotPassword.setFocusable(true);
        forgotPassword.setFocusableInTouchMode(true);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.LOGIN_FORGOT_PASS.toString()));
                final EditText loginEditText = findViewById(R.id.login_edit_text);
                // The reset uses whatever login is currently typed plus the inherited getPhoneCode
                // result, which this screen does not override.
                presenter.resetPassword(loginEditText.getText().toString(), getPhoneCode());
            }
        });

        EditText passwordEditText = findViewById(R.id.password_edit_text);
        passwordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    forgotPassword.clearFocus();
                    nextButton.requestFocus();

                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterLoginImpl(this);
    }

    @Override
    protected String getMessageForSkipActivity() {
        return getString(R.string.login_skip_dialog_desc);
    }

    @Override
    public void otherAuthenticateActivityLoad() {
        // Finishing here keeps the login screen off the back stack once registration opens.
        final Intent intent = new Intent(this, ActivityRegistration.class);
        startActivity(intent);
        finish();
    }


   /**
    * Left empty because onResume already sets the path to "login".
    */
   @Override
    protected void changePath() {
    }

    @Override
    public void onBackPressed() {
        // The event name is the class name followed by the back-pressed id, for example
        // "ActivityLogin" plus that suffix.
        App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName()+ EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        App.getInstance().registerEvent(new EventViewSystemwindow(getString(R.string.want_to_try)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setCancelable(true)
                .setMessage(R.string.want_to_try)

                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        App.getInstance().registerEvent(new EventButtonAction(ActivityLogin.this.getClass().getSimpleName() + "OnBackPressedAlertDialog" + EventButtonAction.ButtonIds.REGISTRATION_TRY_WITHOUT_REGISTRATION_YES.toString()));

                        final Intent offerIntent = new Intent(ActivityLogin.this, ActivityOffer.class);
                        offerIntent.putExtra("OFFER_NEED_BUTTONS_KEY", true);
                        startActivityForResult(offerIntent, SKIP_AUTH_AGREE_OFFER_REQUEST);
                    }
                })
                .setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        App.getInstance().registerEvent(new EventButtonAction(ActivityLogin.this.getClass().getSimpleName() + "OnBackPressedAlertDialog" + EventButtonAction.ButtonIds.REGISTRATION_TRY_WITHOUT_REGISTRATION_NO.toString()));
                        dialog.dismiss();
                        ActivityLogin.super.onBackPressed();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
