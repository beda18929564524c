/*
 * Runs the two-step email change. While isCodeWasSended is false, a press validates the email and
 * calls changeLogin to request a code. Once the flag is true, a press checks both the code and the
 * email, then calls changeLoginComplete with type "email". Leaving the field reports a format
 * error for anything Utils.isEmail rejects.
 */
package com.evvotor.android.authentication.change_email;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterChangeEmailImpl extends PresenterBaseAuthenticationImpl {

    public PresenterChangeEmailImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        if (authenticationView != null) {
            authenticationView.loadMainActivity();
        }
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password, String phoneCode) {
        // Nothing in this class sets isCodeWasSended, so the switch to the confirm branch comes
        // from the inherited flag.
        if (isCodeWasSended) {
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_CHANGE_EMAIL.toString()));
            if (isValidCode(password) && isValidEmail(login)) {
                authenticationView.setShowLoadSpinner(true);
                // Only the login type and the code are passed at this step; the email itself is
                // not re-sent.
                changeLoginComplete("email", password);
            }
        } else {
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SEND_CODE.toString()));
            if (isValidEmail(login)) {
                authenticationView.setShowLoadSpinner(true);
                changeLogin(login, phoneCode, "email");
            }
        }
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        // The error goes through setErrorPhoneNumber, the shared error slot for the login field,
        // even though this field holds an email.
        if (validateText.isEmpty() || !Utils.isEmail(validateText)) {
            authenticationView.setErrorPhoneNumber(app.getString(R.string.email_format_error));
        }
    }
}
