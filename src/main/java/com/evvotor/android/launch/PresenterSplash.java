package com.evvotor.android.launch;

/**
 * Splash presenter: the promo action, then the data the main screen needs.
 */
public interface PresenterSplash {

    void onPause();

    void onResume();

    void loadActions();

    void loadData();

    void activateAction(long actionId);
}
