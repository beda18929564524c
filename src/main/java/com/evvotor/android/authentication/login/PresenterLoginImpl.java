/*
 * Sign-in presenter for the login screen. A button click logs an analytics event and hands the
 * login, password and phone code to the base presenter's authenticateOrRegister. loadMainActivity
 * only forwards to the view.
 */
package com.evvotor.android.authentication.login;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;

public class PresenterLoginImpl extends PresenterBaseAuthenticationImpl {

    public PresenterLoginImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password, String phoneCode) {

        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.LOGIN.toString()));
        // Passes true as the first argument; the login, password and phone code go through
        // unchanged.
        authenticateOrRegister(true, login, password, phoneCode);
    }

    @Override
    protected void loadMainActivity() {
        // A null view means the screen is gone, so the call is skipped.
        if( authenticationView != null){
            authenticationView.loadMainActivity();
        }

    }
}
