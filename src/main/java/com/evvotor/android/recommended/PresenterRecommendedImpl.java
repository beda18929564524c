/*
 * Fetches recommended programs for a ViewRecommended and forwards card clicks back to it. Each
 * request is added to a CompositeSubscription. onPause unsubscribes it and sets it to null, and
 * onResume or the next loadRecommended creates a fresh one, so a result arriving after a pause is
 * not delivered.
 */
package com.evvotor.android.recommended;

import androidx.leanback.widget.BaseCardView;

import com.google.gson.JsonObject;
import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Listing;
import com.evvotor.android.api.models.Program;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterRecommendedImpl implements PresenterRecommended {

    private ViewRecommended mainView;
    private CompositeSubscription compositeSubscription;

    public NemoApi nemoApi;

    public PresenterRecommendedImpl(ViewRecommended mainView) {
        this.mainView = mainView;
    }

    @Override
    public void loadRecommended(String plugin, String method, JsonObject jsonObject) {

        // The container is also created here, so a load can start even if onResume has not run
        // since the last pause.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        // The call runs on a computation thread and results are delivered on the main thread, so
        // updateProgramList and showError can touch views. Only the program_list field of the
        // response reaches the view.
        compositeSubscription.add(
                App.nemoApi.getRecomended(new Listing(0, 100), plugin, method, jsonObject, new String[]{"channel_id"})
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(searchResult -> searchResult.program_list)
                        .subscribe(mainView::updateProgramList,
                                throwable -> {
                                    // API errors are also recorded as platform-error analytics
                                    // events, with their code and message, before the view and
                                    // App.handleError receive the throwable.
                                    if (throwable instanceof ApiErrorThrowable) {
                                        ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) throwable;
                                        App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                                    }
                                    if (mainView != null) {
                                        mainView.showError(throwable);
                                    }
                                    App.handleError(throwable);
                        })
        );
    }

    @Override
    public void onPause() {
        // This needs an existing container, so onPause must follow onResume or loadRecommended.
        // Unsubscribing cancels requests still in flight. An unsubscribed CompositeSubscription
        // immediately unsubscribes anything added later, which is why the container is replaced
        // with null rather than reused.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    @Override
    public void onResume() {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void OnItemViewClicked(Program item, BaseCardView baseCardView) {
        if (mainView != null) {
            mainView.openCard(item, baseCardView);
        }
    }
}
