/*
 * Fetches EPG data for the available channels off the main thread and hands the result or failure
 * back to a ViewChannels. Requests are held in a CompositeSubscription that onPause cancels and
 * discards, and that loadChannels or onResume recreate.
 */
package com.evvotor.android.player.channels;

import com.evvotor.android.App;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterChannelsImpl implements PresenterChannels {

    public App app;
    public NemoApi nemoApi = App.nemoApi;
    private ViewChannels mainView;
    private CompositeSubscription compositeSubscription;

    public PresenterChannelsImpl(ViewChannels mainView) {
        this.mainView = mainView;
    }

    @Override
    public void loadChannels() {

        // onPause sets the container to null because an unsubscribed CompositeSubscription
        // unsubscribes anything added to it later; a fresh one lets this request run.
        if (compositeSubscription == null)
            compositeSubscription = new CompositeSubscription();

        String fields[] = new String[]{"tag_list", "description", "channel_id"};
        compositeSubscription.add(nemoApi.getEpg(0, 0, App.getAvailableChannelsIds(), fields)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mainView::updateCurrentPrograms, throwable -> {
                    mainView.errorLoad();
                    App.log(throwable);
                }));
    }

    @Override
    public void onPause() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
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
    public void OnItemViewClicked(Program item, ViewCardMain view) {
        if (mainView != null) {
            mainView.openCard(item, view);
        }
    }


}
