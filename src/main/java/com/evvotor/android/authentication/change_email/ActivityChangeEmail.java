/*
 * Sets up the shared authentication screen for changing the account email. The spinner is hidden,
 * the email field is shown, and the code field starts hidden with plain-text input. It also
 * overrides keyboard hiding and the phone-code lookup used by the base activity. It builds
 * PresenterChangeEmailImpl, which runs the two steps: send a code, then confirm it.
 */
package com.evvotor.android.authentication.change_email;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Country;
import com.evvotor.android.authentication.ActivityBaseAuthentication;
import com.evvotor.android.authentication.PresenterAuthentication;
import com.evvotor.tv.R;

public class ActivityChangeEmail extends ActivityBaseAuthentication {


    @Override
    protected void setMainFieldsValue() {
        ((TextView) findViewById(R.id.login_title)).setText(R.string.change_email_title);
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        // Emails need no dialing code, so the spinner is hidden; getPhoneCode still reads its
        // selection.
        spinner.setVisibility(View.GONE);
        EditText phoneOrEmailEditText = findViewById(R.id.login_edit_text);
        phoneOrEmailEditText.setHint(R.string.new_email_title);
        phoneOrEmailEditText.setEms(getResources().getInteger(R.integer.phone_auth_edit_text_ems));
        phoneOrEmailEditText.setNextFocusForwardId(R.id.login_next_button);
        phoneOrEmailEditText.setNextFocusDownId(R.id.login_next_button);

        EditText codeEditText = findViewById(R.id.password_edit_text);
        codeEditText.setVisibility(View.GONE);
        codeEditText.setHint(R.string.confirmation_code_title);
        // The plain text class keeps the confirmation code unmasked, unlike the password screens.
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected PresenterAuthentication getPresenterInstance() {
        return new PresenterChangeEmailImpl(this);
    }

    @Override
    protected boolean isNeedHideKeyboardOnLoginView() {
        return true;
    }

    @Override
    protected void hideKeyboard(View view) {
        // This asks the system input method service to dismiss the soft keyboard for the window
        // that owns the given view; 0 passes no extra flags.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    protected String getPhoneCode() {
        Spinner spinner = findViewById(R.id.spinnerPhoneCode);
        // The cast relies on the spinner's items being Country objects.
        Country selectedCountry = (Country) spinner.getSelectedItem();

        // The code falls back to an empty string when nothing is selected. Otherwise the numeric
        // code is turned into text, so a selected country with code 44 gives "44".
        String phoneCode = "";
        if (selectedCountry != null) {
            phoneCode = String.valueOf(selectedCountry.phone_code);
        }
        return phoneCode;
    }

    @Override
    protected void changePath() {
        // The screen name is added to the shared path, then the path-change event is sent.
        App.currentPath.add("change email");
        App.sendChangePathEvent();
    }
}
