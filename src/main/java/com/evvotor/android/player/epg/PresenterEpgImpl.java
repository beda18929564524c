/*
 * Fetches one channel's guide off the main thread and hands it to the ViewEpg, keeping the request
 * in a CompositeSubscription whose lifetime follows the view's onResume and onPause. loadEpg asks
 * NemoApi for 35 slots before and 35 after for that single channel with extra fields, observes on
 * the main thread and passes only a one-channel result to update. Errors are logged, API errors
 * are registered as platform events, and showError runs only when App.handleError does not take
 * the error.
 */
package com.evvotor.android.player.epg;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/** Следит за загрузкой данных в FragmentEpg */
public class PresenterEpgImpl implements PresenterEpg {

    private ViewEpg mainView;

    public NemoApi nemoApi = App.nemoApi;

    private CompositeSubscription compositeSubscription;

    /**
     * Число слотов программы передач, запрашиваемых после и до текущей
     */
    public static final int SLOT_AFTER_NUMBER = 35;
    public static final int SLOT_BEFORE_NUMBER = 35;

    public PresenterEpgImpl(ViewEpg view) {
        mainView = view;
    }

    @Override
    public void loadEpg(int channelId) {
        // Recreated when missing or already unsubscribed, because a CompositeSubscription that was
        // unsubscribed cancels anything added to it at once.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        String[] fields = new String[]{"description", "tag_list", "channel_id"};
        // Requests one channel id, so a successful reply holds at most one channel.
        compositeSubscription.add(nemoApi.getEpg(SLOT_BEFORE_NUMBER, SLOT_AFTER_NUMBER, new int[]{channelId}, fields)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Channel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        App.log(this.getClass().getSimpleName() + " loadCurrentProgramm", e);
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                        }
                        // App.handleError gets the first chance; the view message is shown only
                        // when it returns false.
                        if (!App.handleError(e) && mainView != null) {
                            mainView.showError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(List<Channel> channelList) {

                        // Null, empty or multi-channel replies are ignored, leaving the grid as it
                        // was.
                        if (channelList != null && channelList.size() == 1 && mainView != null) {
                            mainView.update(channelList.get(0));
                        }
                    }
                }));
    }

    @Override
    public void onPause() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            // Cancels a pending load and drops the container so onResume or loadEpg create a fresh
            // one.
            compositeSubscription = null;
        }
    }

    @Override
    public void onResume() {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void OnItemViewClicked(Program program, ViewCardMain viewCardMain) {
        // Forwards the click to the view, skipping it when no view is set.
        if (mainView != null)
            mainView.openCard(program, viewCardMain);
    }
}
