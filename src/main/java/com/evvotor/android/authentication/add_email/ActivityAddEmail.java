/*
 * Screen for adding an email to an account with a confirmation code, built on the shared
 * authentication layout and backed by PresenterAddEmailImpl. setMainFieldsValue reshapes that
 * layout into a single email field, and changePath records the screen in App.currentPath.
 */
package com.evvotor.android.authentication.add_email;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityAddEmail extends ActivityBaseAuthentication {

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return true;
    }

    @Override
    protected void setMainFieldsValue() {
        TextView titleView = findViewById(R.id.login_title);
        titleView.setText(R.string.add_email_action_title);

        // The country-code spinner is hidden because the login field takes an email, not a phone
        // number.
        Spinner countryCodeSpinner = findViewById(R.id.spinnerPhoneCode);
        countryCodeSpinner.setVisibility(View.GONE);

        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        phoneOrEmailEditText.setHint(R.string.new_email_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        // With the code field hidden, focus moves from the email field straight to the next
        // button.
        phoneOrEmailEditText.setNextFocusForwardId(R.id.login_next_button);
        phoneOrEmailEditText.setNextFocusDownId(R.id.login_next_button);

        // The code field stays hidden here but gets its confirmation-code hint in advance.
        EditText codeEditText = findViewById(R.id.password_edit_text);
        codeEditText.setVisibility(View.GONE);
        codeEditText.setHint(R.string.confirmation_code_title);

    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterAddEmailImpl(this);
    }

    @Override
    protected void changePath() {
        App.currentPath.add("add email");
        App.sendChangePathEvent();
    }

}
