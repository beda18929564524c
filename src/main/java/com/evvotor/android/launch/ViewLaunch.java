/*
 * Screen actions for launch: starting the app or login, registration, and a no-internet error.
 */
package com.evvotor.android.launch;

public interface ViewLaunch {

    void startApp();

    void startLoginActivity();

    void showRegistration();

    void showInternetUnanvailableError();
}
