package com.evvotor.android.launch;

/**
 * Launcher presenter: checks the stored auth key against the server and picks the first screen.
 */
public interface PresenterLauncer {

    void onResume();

    void onPause();

    void getAnalyticsId();
}
