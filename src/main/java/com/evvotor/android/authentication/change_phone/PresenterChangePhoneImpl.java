/*
 * Runs the phone change in two clicks of one button. The first click validates the number and asks
 * for a code to be sent. Once the base presenter's isCodeWasSended flag is set, the next click
 * checks the code and the number and completes the change. Each click logs an analytics event
 * naming its step.
 */
package com.evvotor.android.authentication.change_phone;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;
import com.evvotor.tv.R;

public class PresenterChangePhoneImpl extends PresenterBaseAuthenticationImpl {

    public PresenterChangePhoneImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    protected void loadMainActivity() {
        // The view may be gone by now, so nothing is forwarded when it is null.
        if( authenticationView != null){
            authenticationView.loadMainActivity();
        }
    }


    @Override
    public void onAuthenticationButtonClicked(String login, String password, String phoneCode) {
        // The flag from the base presenter picks the step: false means no code has been requested
        // yet.
        if( isCodeWasSended ){
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.AUTHENTICATION_CHANGE_PHONE.toString()));
            // Both the code and the number must pass; if either fails, nothing further happens and
            // the load spinner stays off.
            if( isValidCode(password) && Utils.isPhoneNumber(login) ){
                authenticationView.setShowLoadSpinner(true);
                // "phone" marks the kind of login being changed; the entered code goes in the
                // password slot.
                changeLoginComplete("phone", password);
            }
        }else{
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SEND_CODE.toString()));
            if( isValidPhone(login) ){
                authenticationView.setShowLoadSpinner(true);
                changeLogin(login, phoneCode, "phone");
            }
        }

    }

    @Override
    public void loginEditTextFocusedChanges(String validateText) {
        // Shows the format error for empty or invalid text only; valid text leaves any earlier
        // error untouched.
        if (validateText.isEmpty() || !isValidPhone(validateText)){
            authenticationView.setErrorPhoneNumber(app.getString(R.string.phone_format_error));
        }
    }


}
