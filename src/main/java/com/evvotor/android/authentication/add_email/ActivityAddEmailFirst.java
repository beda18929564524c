/*
 * Screen for adding an email together with a password, using the shared authentication layout and
 * PresenterAddEmailFirstImpl. Unlike ActivityAddEmail, it shows the second field as a password
 * input and returns false from isNeedHideKeyboardOnLoginView. changePath appends to
 * App.currentPath and sends the change event.
 */
package com.evvotor.android.authentication.add_email;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityAddEmailFirst extends ActivityBaseAuthentication {

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return false;
    }

    @Override
    protected void setMainFieldsValue() {
        TextView titleView = findViewById(R.id.login_title);
        titleView.setText(R.string.add_email_action_title);

        Spinner countryCodeSpinner = findViewById(R.id.spinnerPhoneCode);
        countryCodeSpinner.setVisibility(View.GONE);

        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        phoneOrEmailEditText.setHint(R.string.new_email_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // Focus runs from the email field to the password field, which is visible on this screen.
        phoneOrEmailEditText.setNextFocusForwardId(R.id.password_edit_text);
        phoneOrEmailEditText.setNextFocusDownId(R.id.password_edit_text);

        EditText codeEditText = findViewById(R.id.password_edit_text);
        // The shared second field is made visible and masked: TYPE_CLASS_TEXT with the password
        // variation hides the typed characters.
        codeEditText.setVisibility(View.VISIBLE);
        codeEditText.setHint(R.string.password_title);
        codeEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        codeEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterAddEmailFirstImpl(this);
    }

    @Override
    protected void changePath(){
        App.currentPath.add("add email");
        App.sendChangePathEvent();
    }
}
