/*
 * Sets up the shared authentication screen for adding a phone number. At first only the phone
 * field and the country-code spinner are shown, and the confirmation-code field is hidden. The
 * base activity calls the overrides below. The presenter built here, PresenterAddPhoneImpl, runs
 * the two steps: send a code, then confirm it.
 */
package com.evvotor.android.authentication.add_phone;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PhoneNumberFormatter;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityAddPhone extends ActivityBaseAuthentication {

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return true;
    }

    @Override
    protected void setMainFieldsValue() {
        ((TextView) findViewById(R.id.login_title)).setText(R.string.add_phone_action_title);
        // The spinner is made visible so that a dialing code can be read alongside the number.
        findViewById(R.id.spinnerPhoneCode).setVisibility(View.VISIBLE);
        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();
        // The number is formatted as the user types, so the text handed on later is already in
        // formatted form.
        phoneOrEmailEditText.addTextChangedListener(phoneNumberFormatter);
        phoneOrEmailEditText.setHint(R.string.new_phone_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // Focus goes straight to the next button because the code field is gone at this stage.
        phoneOrEmailEditText.setNextFocusForwardId(R.id.login_next_button);
        phoneOrEmailEditText.setNextFocusDownId(R.id.login_next_button);

        EditText codeEditText = findViewById(R.id.password_edit_text);
        // The field starts hidden, but its hint is set now so it is ready to act as the
        // confirmation-code input.
        codeEditText.setVisibility(View.GONE);
        codeEditText.setHint(R.string.confirmation_code_title);
    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterAddPhoneImpl(this);
    }

    @Override
    protected void changePath() {
        // The screen name is appended to the shared path before the change event is sent, so the
        // event sees the updated path.
        App.currentPath.add("add phone");
        App.sendChangePathEvent();
    }
}
