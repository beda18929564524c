/*
 * Fetches the offer text and registers the device for the offer screens, reporting back through
 * ViewOffer. Every request goes through NemoApi as an Rx observable subscribed on a new thread and
 * observed on the main thread, and is added to one CompositeSubscription. onPause unsubscribes and
 * drops that container, and onResume, loadText and registration each recreate it when it is null.
 * Registration chains three API calls, and each result is saved to shared preferences with an
 * analytics event before the next call starts.
 */
package com.evvotor.android.offer;

import android.content.SharedPreferences;

import com.evvotor.android.App;
import com.evvotor.android.analytics.auth.EventAuthAttempt;
import com.evvotor.android.analytics.auth.EventAuthRegister;
import com.evvotor.android.analytics.auth.EventAuthSuccess;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Offer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterOfferImpl implements PresenterOffer {

    protected NemoApi nemoApi;
    protected CompositeSubscription compositeSubscription;
    protected App app;

    /**
     * The screen that receives offer text, errors and the hand-off after registration.
     */
    private ViewOffer mainView;

    private SharedPreferences preferences;

    public PresenterOfferImpl(ViewOffer mainView) {
        this.mainView = mainView;
        nemoApi = App.nemoApi;
        app = App.getInstance();
        preferences = App.getPreferences();
    }

    @Override
    public void loadText() {
        // Created on demand, so a load works even if onResume has not run since the last onPause.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(nemoApi.getOffer()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Offer>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // API errors also send a platform-error event with their code and message.
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                            app.registerEvent(new EventPlatformError(
                                    apiErrorThrowable.getCode(),
                                    apiErrorThrowable.getMessage()));
                        }
                        App.log(PresenterOfferImpl.class.getCanonicalName(), e);
                        // The error dialog appears only when the app-wide handler does not take
                        // the error.
                        if (!App.handleError(e)) {
                            mainView.showErrorDialog(e);
                        }
                    }

                    @Override
                    public void onNext(Offer offer) {
                        // A null offer is ignored, and the view receives no call in that case.
                        if (mainView != null && offer != null) {
                            mainView.loadOfferText(offer.text);
                        }
                    }
                }));
    }

    @Override
    public void registerUser() {
        // Registers using the device's Android ID as the login and "uid" as the type.
        registerAndAuthUser(App.getAndroidId(), "", "", "uid");
    }

    @Override
    public void onPause() {
        // Cancels pending loads and registration so no callback reaches a paused view. The field
        // is cleared because an unsubscribed CompositeSubscription would also unsubscribe anything
        // added to it later.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    @Override
    public void onResume() {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    private void registerAndAuthUser(String login, String password, String phoneCode, String type) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        // The password and auth type are saved with apply before the request starts. The password
        // entry is overwritten with the server's value once registration returns.
        preferences.edit().putString("password", password).putString("auth_type", type).apply();
        compositeSubscription.add(
                nemoApi.registerNewPassword(login, phoneCode, type, password)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(user -> {
                                    // First stage. It runs on the main thread because it follows
                                    // observeOn, logs the registration and stores the returned
                                    // login and password with a synchronous commit.
                                    app.registerEvent(new EventAuthRegister(login,
                                            App.getAndroidId(),
                                            App.getInstance().getDeviceType(), App
                                                    .getDeviceModel()));
                                    preferences.edit().putString("login", user.login)
                                            .putString("password", user.password)
                                            .commit();
                                })
                        .flatMap(user -> {
                            // Second stage: exchanges the new credentials, device model, Android
                            // ID and device type for a token.
                            return nemoApi.registerPreparePassword(user.login, "", "uid",
                                    user.password, App.getDeviceModel(), App.getAndroidId(),
                                    App.getInstance().getDeviceType());
                        })
                        .doOnNext(token -> {
                                    app.registerEvent(new EventAuthAttempt(token.token));
                                    // The token is saved before the auth call that uses it.
                                    preferences.edit().putString("account_auth_token", token.token)
                                            .commit();
                                })
                        .flatMap(token -> nemoApi.auth(token.token))
                        .doOnNext(auth -> {
                                    app.registerEvent(
                                            new EventAuthSuccess(auth.authkey, false));
                                    // Third stage: stores the auth key returned by nemoApi.auth
                                    // after the success event.
                                    preferences.edit()
                                            .putString("account_auth_key", auth.authkey)
                                            .commit();
                                })
                        .subscribe(s -> {
                                    // Runs once the whole chain has emitted, handing control to
                                    // the view to restart at the splash screen.
                                    mainView.loadMainActivity();
                                },
                                throwable -> {
                                    // A failure at any stage skips the remaining stages and lands
                                    // here. Values already written to preferences by earlier
                                    // stages are kept.
                                    if (throwable instanceof ApiErrorThrowable) {
                                        ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) throwable;
                                        app.registerEvent(
                                                new EventPlatformError(apiErrorThrowable.getCode(),
                                                        apiErrorThrowable.getMessage()));
                                    }

                                    if (!App.handleError(throwable)) {
                                        mainView.showErrorDialog(throwable);
                                    }
                                })
        );
    }
}
