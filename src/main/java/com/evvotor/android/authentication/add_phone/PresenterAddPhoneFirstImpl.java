/*
 * Handles the one-step add-phone flow. A button press records an analytics event, then checks the
 * phone and the password. Only if both pass does it show the spinner and call the inherited
 * addLoginFirst with login type "phone". Leaving the phone field reports a format error when the
 * number is empty or invalid.
 */
package com.evvotor.android.authentication.add_phone;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterAddPhoneFirstImpl extends PresenterBaseAuthenticationImpl {

    public PresenterAddPhoneFirstImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        // This guards against a null view reference before navigating.
        if (authenticationView != null) {
            authenticationView.loadMainActivity();
        }
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password, String phoneCode) {
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_ADD_PHONE.toString()));
        // Because of short-circuiting, an invalid phone skips the password check. If either check
        // fails, nothing is sent and the spinner stays off.
        if (isValidPhone(login) && isValidPassword(password)) {
            authenticationView.setShowLoadSpinner(true);
            addLoginFirst(login, password, phoneCode, "phone");
        }
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        // Empty text is reported as a format error without relying on isValidPhone.
        if (validateText.isEmpty() || !isValidPhone(validateText)) {
            authenticationView.setErrorPhoneNumber(app.getString(R.string.phone_format_error));
        }
    }
}
