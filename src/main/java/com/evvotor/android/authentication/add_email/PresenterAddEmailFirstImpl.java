/*
 * Presenter for the one-step email-plus-password screen. A valid pair goes to addLoginFirst with
 * the login type "email", and the email field is checked whenever its focus changes.
 */
package com.evvotor.android.authentication.add_email;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterAddEmailFirstImpl extends PresenterBaseAuthenticationImpl {

    public PresenterAddEmailFirstImpl(final ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        if (authenticationView != null)
            authenticationView.loadMainActivity();
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password,String phoneCode) {

        // Logged before validation, so clicks with invalid input are counted too.
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_ADD_EMAIL.toString()));

        // Both checks must pass; isValidPassword runs only if isValidEmail returns true.
        if (!(isValidEmail(login) && isValidPassword(password)))
            return;


        authenticationView.setShowLoadSpinner(true);
        addLoginFirst(login, password, phoneCode, "email");
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {

        // An empty string fails as well, so a blank field shows the email format error through
        // setErrorPhoneNumber.
        if (!validateText.isEmpty() && Utils.isEmail(validateText))
            return;

        authenticationView.setErrorPhoneNumber(app.getString(R.string.email_format_error));

    }
}
