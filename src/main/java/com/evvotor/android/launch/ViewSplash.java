/*
 * Callbacks PresenterSplashImpl calls: show a promo, an activation result or an error, or open the
 * main activity.
 */
package com.evvotor.android.launch;

import com.evvotor.android.api.models.Actions;

public interface ViewSplash {

    void showActions(Actions action);

    void startMainActivity();

    void showActivateActionResult(String message);

    void showError(Throwable throwable);
}
