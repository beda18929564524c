/*
 * Actions an authentication screen forwards to its presenter: the main button, country loading, a
 * focus change on the login field, skip, password reset, the back button, and pause and resume.
 */
package com.evvotor.android.authentication;

public interface PresenterAuthentication {
    void onAuthenticationButtonClicked(String login, String password, String phoneCode);

    void getCountries();

    void loginEditTextFocusedChanges(String validateText);

    void authenticationSkiped();

    void onResume();

    void onPause();

    void onBackButtonClicked();

    void resetPassword(String login, String phoneCode);
}
