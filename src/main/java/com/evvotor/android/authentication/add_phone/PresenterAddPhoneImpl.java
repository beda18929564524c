/*
 * Runs the two-step add-phone flow using the inherited isCodeWasSended flag. The first press
 * validates the number, requests a code through addLogin and sets the flag. Later presses treat
 * the second field as the confirmation code and call addLoginComplete. Each branch records a
 * different button event.
 */
package com.evvotor.android.authentication.add_phone;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterAddPhoneImpl extends PresenterBaseAuthenticationImpl {

    public PresenterAddPhoneImpl(ViewAuthentication _authenticationView) {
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
        // The flag decides the step. It is set only after a number passes validation, so an
        // invalid number keeps the screen in send-code mode.
        if (isCodeWasSended) {
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_ADD_PHONE.toString()));
            // The confirm step re-checks the number with Utils.isPhoneNumber. If the code or the
            // number fails, nothing is submitted.
            if (isValidCode(password) && Utils.isPhoneNumber(login)) {
                authenticationView.setShowLoadSpinner(true);
                addLoginComplete(login, phoneCode, "phone", password);
            }
        } else {
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SEND_CODE.toString()));
            if (isValidPhone(login)) {
                authenticationView.setShowLoadSpinner(true);
                addLogin(login, phoneCode, "phone");
                // The flag is set right after the request starts, not when it succeeds, so the
                // next press takes the confirm branch whatever the send outcome was.
                isCodeWasSended = true;
            }
        }
    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        if (validateText.isEmpty() || !isValidPhone(validateText)) {
            authenticationView.setErrorPhoneNumber(app.getString(R.string.phone_format_error));
        }
    }
}
