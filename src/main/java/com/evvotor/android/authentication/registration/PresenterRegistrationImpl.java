/*
 * Gives registration its own presenter on the shared authentication logic: a button press logs a
 * registration event and then starts the common authenticate-or-register flow with false as its
 * first argument.
 */
package com.evvotor.android.authentication.registration;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.authentication.PresenterBaseAuthenticationImpl;
import com.evvotor.android.authentication.ViewAuthentication;

public class PresenterRegistrationImpl extends PresenterBaseAuthenticationImpl {

    public PresenterRegistrationImpl(ViewAuthentication _authenticationView) {
        super(_authenticationView);
    }

    @Override
    public void onAuthenticationButtonClicked(String login, String password, String phoneCode) {
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.REGISTRATION.toString()));
        authenticateOrRegister(false, login, password, phoneCode);
    }

    @Override
    protected void loadMainActivity() {
        // The view can be null here, and the call is then skipped rather than failing.
        if (authenticationView != null) {
            authenticationView.loadMainActivity();
        }
    }
}
