/*
 * Sets up the shared authentication screen for a password change. The login field takes the old
 * password and the second field the new one; both are masked and the spinner is hidden.
 * PresenterChangePasswordImpl receives the two values in that order, as oldPassword and
 * newPassword.
 */
package com.evvotor.android.authentication.change_password;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityChangePassword extends ActivityBaseAuthentication {

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return false;
    }

    @Override
    protected void setMainFieldsValue() {
        ((TextView)findViewById(R.id.login_title)).setText(R.string.change_password_title);
        ((Spinner)findViewById(R.id.spinnerPhoneCode)).setVisibility(View.GONE);
        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        // The login field is reused for the old password.
        phoneOrEmailEditText.setHint(R.string.old_password_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // Adding the flags with + equals a bitwise OR here, because the two constants share no
        // bits.
        phoneOrEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);


        EditText codeEditText = findViewById(R.id.password_edit_text);
        // The field is shown now because both passwords are entered together in one step.
        codeEditText.setVisibility(View.VISIBLE);
        codeEditText.setHint(R.string.new_password_title);
        codeEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterChangePasswordImpl(this);
    }

    @Override
    protected void changePath() {
        // The screen name is added to the shared path, then the path-change event is sent.
        App.currentPath.add("change password");
        App.sendChangePathEvent();
    }
}
