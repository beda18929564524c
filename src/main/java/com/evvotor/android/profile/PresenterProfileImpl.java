/*
 * Presenter for the profile view. It fetches the account info through the shared API and hands the
 * result or error back to the view. Each load subscription is kept in a CompositeSubscription that
 * exists only between onResume and onPause. Tap handlers forward straight to the view.
 */
package com.evvotor.android.profile;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.UserInfo;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterProfileImpl implements PresenterProfile{

    public NemoApi nemoApi = App.nemoApi;
    public App app = App.getInstance();

    private ViewProfile mainView;
    /**
     * Null before onResume and after onPause; loadUserInfo needs it non-null.
     */
    private CompositeSubscription compositeSubscription;

    public PresenterProfileImpl(ViewProfile _mainView) {
        mainView = _mainView;
    }

    @Override
    public void loadUserInfo() {
        // The request runs on the computation scheduler and its result is delivered on the main
        // thread, where the view's widgets can be touched.
        Observable<UserInfo> observable = App.nemoApi.getUserInfo().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        compositeSubscription.add(observable
                .subscribe(mainView::updateUserInfo,
                        throwable -> {
                            // API errors are logged with their code and message before any other
                            // handling.
                            if (throwable instanceof ApiErrorThrowable){
                                ApiErrorThrowable error = (ApiErrorThrowable) throwable;
                                app.registerEvent(new EventPlatformError(error.getCode(), error.getMessage()));
                            }

                            // The view's error panel appears only when App.handleError returns
                            // false for this error.
                            if(!App.handleError(throwable)) {
                                if(mainView != null) {
                                    mainView.showError(throwable);
                                }
                            }
                        })
        );
    }

    @Override
    public void onPause() {
        // Unsubscribing cancels any pending load, so no result reaches a paused view. A
        // CompositeSubscription stays unsubscribed once that is done, hence it is nulled and
        // onResume builds a new one.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    @Override
    public void onResume() {
        if(compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void OnExitClicked() {
        if(mainView != null) {
            mainView.toExitProfileActivity();
        }
    }

    @Override
    public void OnChangeLoginClicked(TypeProfileActivity type) {
        if(mainView != null) {
            mainView.toChangeLoginActivity(type);
        }
    }
}
