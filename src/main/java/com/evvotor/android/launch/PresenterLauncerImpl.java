package com.evvotor.android.launch;

import android.content.SharedPreferences;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;

import java.io.IOException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Launcher presenter. With a stored auth key it fetches the analytics id, which App needs before
 * it sends stats, and opens the app. Without a key, or when the key is refused, the user signs in:
 * login when a login is stored, registration otherwise. A network failure shows the no-network
 * screen, whose reload calls getAnalyticsId again.
 */
public class PresenterLauncerImpl implements PresenterLauncer {

    private static final String TAG = PresenterLauncerImpl.class.getSimpleName();

    private ViewLaunch view;
    private App app;
    private NemoApi nemoApi;
    private SharedPreferences preferences;
    private CompositeSubscription compositeSubscription;

    public PresenterLauncerImpl(ViewLaunch view) {
        this.view = view;
        this.app = App.getInstance();
        this.nemoApi = App.nemoApi;
        this.preferences = App.getPreferences();
    }

    @Override
    public void onResume() {
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void onPause() {
        // An unsubscribed container cancels whatever is added later, so it is dropped here and
        // made again on the next call.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    @Override
    public void getAnalyticsId() {
        if (app.getAuthKey().isEmpty()) {
            showAuthentication();
            return;
        }
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        compositeSubscription.add(nemoApi.getAnalyticsId()
                // An expired key is renewed with the stored token (auth with an empty token) and
                // the request repeated; App.handleError would only restart this launcher.
                .onErrorResumeNext(throwable -> isAuthKeyExpired(throwable)
                        ? nemoApi.auth("").flatMap(auth -> nemoApi.getAnalyticsId())
                        : Observable.error(throwable))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(analyticsId -> {
                    App.log(TAG, "analytics id received");
                    preferences.edit()
                            .putString("account_analytics_id", analyticsId != null ? analyticsId.analytics_id : "")
                            .apply();
                    view.startApp();
                }, throwable -> {
                    App.log(TAG + " getAnalyticsId ", throwable);
                    if (throwable instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = (ApiErrorThrowable) throwable;
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }
                    if (isNetworkError(throwable)) {
                        view.showInternetUnanvailableError();
                    } else if (!App.handleError(throwable)) {
                        showAuthentication();
                    }
                }));
    }

    /**
     * A stored login means the user has an account: login. Otherwise: registration.
     */
    private void showAuthentication() {
        if (preferences.getString("login", "").isEmpty()) {
            view.showRegistration();
        } else {
            view.startLoginActivity();
        }
    }

    private boolean isAuthKeyExpired(Throwable throwable) {
        return throwable instanceof ApiErrorThrowable
                && ((ApiErrorThrowable) throwable).getCode() == ApiErrorThrowable.ERROR_AUTH_KEY_IS_EXPIRED;
    }

    private boolean isNetworkError(Throwable throwable) {
        return throwable instanceof IOException
                || (throwable instanceof ApiErrorThrowable
                && ((ApiErrorThrowable) throwable).getCode() == ApiErrorThrowable.ERROR_NETWORK_UNAVAILABLE);
    }
}
