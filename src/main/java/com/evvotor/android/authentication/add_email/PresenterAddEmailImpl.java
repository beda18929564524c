/*
 * Presenter for adding an email in two steps: the first accepted click asks for a code to be sent
 * to the email, and later clicks submit the email together with that code. isCodeWasSended records
 * which step is current, and each branch logs its own analytics event before validating.
 */
package com.evvotor.android.authentication.add_email;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterAddEmailImpl extends PresenterBaseAuthenticationImpl {

    public PresenterAddEmailImpl(final ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        if (authenticationView != null)
            authenticationView.loadMainActivity();
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password,String phoneCode) {

            if (isCodeWasSended) {

                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_ADD_EMAIL.toString()));

                // The confirm step checks the email with Utils.isEmail directly rather than
                // isValidEmail, and the password argument carries the code to addLoginComplete.
                if (isValidCode(password) && Utils.isEmail(login)) {
                    authenticationView.setShowLoadSpinner(true);
                    addLoginComplete(login, phoneCode, "email", password);
                }
            } else {
                App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SEND_CODE.toString()));
                if (isValidEmail(login)) {
                    authenticationView.setShowLoadSpinner(true);
                    addLogin(login, phoneCode, "email");
                    // Set right after addLogin is called, without waiting for its result, so the
                    // next click takes the confirm branch.
                    isCodeWasSended = true;
                }
            }
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {

        if (!validateText.isEmpty() && Utils.isEmail(validateText))
            return;

        authenticationView.setErrorPhoneNumber(app.getString(R.string.email_format_error));

    }
}
