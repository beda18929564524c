/*
 * Runs the registration screen on top of the shared authentication base activity, reusing the
 * login layout and relabelling its title, buttons and fields for sign-up. The Next button hands
 * the typed login, password and phone code to PresenterRegistrationImpl. On TV it first requires
 * the EULA checkbox to be ticked. Skip and Back each log an analytics event and ask for
 * confirmation before leaving. Confirming Back opens the offer screen for a result. onResume
 * resets the navigation path so analytics see this screen as the root.
 */
package com.evvotor.android.authentication.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.EventViewSystemwindow;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PhoneNumberFormatter;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.android.authentication.login.ActivityLogin;
import com.evvotor.android.offer.ActivityOffer;
import com.evvotor.tv.R;

public class ActivityRegistration extends ActivityBaseAuthentication {

    public static final String LOGIN = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are optional. When a caller passes a login under LOGIN, the field is prefilled
        // with it, and a missing key gives an empty field rather than null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            EditText loginEditText = findViewById(R.id.login_edit_text);
            loginEditText.setText(extras.getString(LOGIN, ""));
        }

    }

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        // Returning false keeps the keyboard available on the login field, which here also takes a
        // phone number or email for sign-up.
        return false;
    }

    @Override
    protected void changePath() {
    }

    /**
     * Every view looked up here belongs to the shared login layout, so this method only changes
     * labels, visibility and listeners on it.
     */
    @Override
    protected void setMainFieldsValue() {

        TextView titleTextView = findViewById(R.id.login_title);
        titleTextView.setText(getResources().getString(R.string.registration_title));

        Button nextButton = findViewById(R.id.login_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonClicked();
            }
        });

        Button loginButton = findViewById(R.id.back_button);


        // On TV the login button gets its whole label from an HTML string resource rendered as
        // spannable text. On phone the label is split: a separate text view is made visible with
        // its own part, and the button carries only the sign-in title.
        if (App.appType == App.AppType.TV) {
            loginButton.setText(Html.fromHtml(getResources().getString(R.string.try_to_login_button_title)), TextView.BufferType.SPANNABLE);
        } else {
            TextView backButtonTextView = findViewById(R.id.back_button_text_part  );
            backButtonTextView.setText(getString(R.string.try_to_registration_part_white));
            backButtonTextView.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.sign_in_button_title));
        }

        Button skipButton = findViewById(R.id.skip_button);
        skipButton.setVisibility(View.VISIBLE);

        skipButton.setText(getResources().getString(R.string.skip_registration_button_title));

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the popup, so every tap is counted even if the user
                // then cancels.
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.LOGIN_UID_REGISTRATION.toString()));
                showConfirmationPopup();
            }
        });


        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();

        // The formatter is added as a text-change listener, so it sees every edit made to the
        // field that holds the phone number or email.
        phoneOrEmailEditText.addTextChangedListener(phoneNumberFormatter);


        ViewGroup eulaLayout = findViewById(R.id.eula_layout);
        eulaLayout.setVisibility(View.VISIBLE);

        TextView eulaTextView = findViewById(R.id.eula_title_textview);
        // The EULA title is made focusable, also in touch mode, so key navigation can land on it
        // and click it to open the offer text.
        eulaTextView.setFocusable(true);
        eulaTextView.setFocusableInTouchMode(true);
        eulaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SHOW_OFFER.toString()));
                startOfferActivity();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before adding leaves exactly one entry, "registration", however the user came
        // back to this screen.
        App.currentPath.clear();
        App.currentPath.add("registration");
        App.sendChangePathEvent();
    }


    private void nextButtonClicked() {

        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        EditText passwordEditText = findViewById(R.id.password_edit_text);
        CheckBox eulaCheckbox = findViewById(R.id.eula_checkbox);

        // Because && binds before ||, on TV the credentials go on only with the checkbox ticked.
        // On phone they go on whatever the checkbox state, and any other app type gets the toast.
        if (eulaCheckbox.isChecked() && App.appType == App.AppType.TV || App.appType == App.AppType.PHONE) {

            presenter.onAuthenticationButtonClicked(phoneOrEmailEditText.getText().toString(), passwordEditText.getText().toString(), getPhoneCode());
        } else {
            Utils.showToast(this, getString(R.string.agree_eula_error_title));
        }

    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterRegistrationImpl(this);
    }

    @Override
    protected String getMessageForSkipActivity() {
        return getString(R.string.registration_skip_dialog_desc);
    }

    @Override
    public void otherAuthenticateActivityLoad() {
        Intent intent = new Intent(this, ActivityLogin.class);
        startActivity(intent);
        // Finishing drops registration from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }


    @Override
    public void onBackPressed() {
        // The event name is the activity's simple class name followed by the back-pressed id.
        App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        App.getInstance().registerEvent(new EventViewSystemwindow(getString(R.string.want_to_try)));


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setMessage(R.string.want_to_try)
                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        App.getInstance().registerEvent(new EventButtonAction(ActivityRegistration.this.getClass().getSimpleName() + "OnBackPressedAlertDialog" + EventButtonAction.ButtonIds.REGISTRATION_TRY_WITHOUT_REGISTRATION_YES.toString()));

                        Intent intent = new Intent(ActivityRegistration.this, ActivityOffer.class);
                        intent.putExtra("OFFER_NEED_BUTTONS_KEY", true);
                        // The offer screen is asked to show its buttons and is started for a
                        // result under SKIP_AUTH_AGREE_OFFER_REQUEST, so what the user chooses
                        // there comes back through that request code.
                        startActivityForResult(intent, SKIP_AUTH_AGREE_OFFER_REQUEST);
                    }
                })

                .setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        App.getInstance().registerEvent(new EventButtonAction(ActivityRegistration.this.getClass().getSimpleName() + "OnBackPressedAlertDialog" + EventButtonAction.ButtonIds.REGISTRATION_TRY_WITHOUT_REGISTRATION_NO.toString()));
                        dialog.dismiss();

                        // Calling the superclass directly runs the default back handling. Calling
                        // onBackPressed() here would reach this override again and show the dialog
                        // once more.
                        ActivityRegistration.super.onBackPressed();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
