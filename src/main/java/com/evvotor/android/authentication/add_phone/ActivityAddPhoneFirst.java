/*
 * Sets up the shared authentication screen for adding a phone number together with a password in a
 * single step. The phone field, the spinner and a masked password field are all visible at once.
 * PresenterAddPhoneFirstImpl validates both fields and submits them together. Keyboard hiding on
 * the login view is turned off here, the opposite of the two-step add-phone screen.
 */
package com.evvotor.android.authentication.add_phone;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PhoneNumberFormatter;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityAddPhoneFirst extends ActivityBaseAuthentication {

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return false;
    }

    @Override
    protected void setMainFieldsValue() {
        ((TextView) findViewById(R.id.login_title)).setText(R.string.add_phone_action_title);
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        spinner.setVisibility(View.VISIBLE);
        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();
        phoneOrEmailEditText.addTextChangedListener(phoneNumberFormatter);
        phoneOrEmailEditText.setHint(R.string.new_phone_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // Focus moves to the password field, which is visible on this screen.
        phoneOrEmailEditText.setNextFocusForwardId(R.id.password_edit_text);
        phoneOrEmailEditText.setNextFocusDownId(R.id.password_edit_text);

        EditText codeEditText = findViewById(R.id.password_edit_text);
        codeEditText.setVisibility(View.VISIBLE);
        // The code-input view is reused as the password entry, so its text reaches the presenter
        // as the password argument.
        codeEditText.setHint(R.string.password_title);
        codeEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // These combined flags give masked text input.
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterAddPhoneFirstImpl(this);
    }

    @Override
    protected void changePath() {
        // This uses the same path label as the two-step screen, so path events do not tell the two
        // variants apart.
        App.currentPath.add("add phone");
        App.sendChangePathEvent();
    }
}
