/*
 * Presenter behind the program screen: each load or record action puts a NemoApi request on a new
 * thread and sends its result to the ViewProgram on the Android main thread. All requests share
 * one CompositeSubscription, which each action re-creates when needed. Errors take one path
 * everywhere: an ApiErrorThrowable is reported to analytics as an EventPlatformError, then
 * App.handleError gets the error, and only when it returns false does the view show the localized
 * message. onPause cancels every pending request and drops the container, so late answers never
 * reach the view, and the next call builds a fresh one.
 */
package com.evvotor.android.program;

import android.widget.ImageView;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;

import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterProgramImpl implements PresenterProgram {


    /**
     * Passed to getEpg as its second argument, after SLOT_BEFORE_NUMBER; with both at 70 the
     * request spans the same number of slots on each side.
     */
    public final static int SLOT_AFTER_NUMBER = 70;
    public final static int SLOT_BEFORE_NUMBER = 70;

    /**
     * Holds every in-flight request so onPause can cancel them together; it is null after onPause
     * until onResume or the next load or record call creates a new one.
     */
    private CompositeSubscription compositeSubscription;

    private ViewProgram mainView;
    /**
     * Read from App.nemoApi once per presenter; loadCurrentProgramInfo calls App.nemoApi directly
     * instead of this field.
     */
    public NemoApi nemoApi = App.nemoApi;


    public PresenterProgramImpl(ViewProgram _mainView) {
        mainView = _mainView;
    }


    @Override
    public void loadProgrammList(Channel channel) {

        // Re-created when onPause nulled it or it was unsubscribed, because adding to an
        // unsubscribed CompositeSubscription would unsubscribe the new request at once.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        // Program fields the EPG answer is asked to include.
        String[] fieldsArray = {"description", "tag_list", "channel_id", "duration"};

        // Only one channel id is sent, so onNext expects a list with a single channel.
        compositeSubscription.add(nemoApi
                .getEpg(
                        SLOT_BEFORE_NUMBER,
                        SLOT_AFTER_NUMBER,
                        new int[]{channel.getId()}, fieldsArray)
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
                            ApiErrorThrowable apiError = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(
                                    apiError.getCode(),
                                    apiError.getMessage()
                            ));
                        }
                        // handleError gets the first chance at the error; the message is shown
                        // only when it returns false, and only while a view is attached.
                        if (!App.handleError(e)) {
                            if (mainView != null)
                                mainView.showError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(List<Channel> channelsWithEpg) {
                        // Only a list of exactly one channel is used; null, empty or multi-channel
                        // answers are dropped without any message.
                        if (channelsWithEpg != null && channelsWithEpg.size() == 1 && mainView != null) {
                            mainView.updateProgramListForChannel(channelsWithEpg.get(0));
                        }
                    }
                }));
    }

    @Override
    public void loadRecoredList() {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        // Fetches recorded programs and passes the program_list of the answer to the same
        // setupDetailsProgram that loadCurrentProgramInfo feeds.
        compositeSubscription.add(nemoApi.getNpvrPrograms()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        npvrChannelsInfo -> {
                            mainView.setupDetailsProgram(npvrChannelsInfo.program_list);
                        },

                        throwable -> {
                            if (throwable instanceof ApiErrorThrowable) {
                                ApiErrorThrowable apiError = (ApiErrorThrowable) throwable;
                                App.getInstance().registerEvent(new EventPlatformError(
                                        apiError.getCode(),
                                        apiError.getMessage()
                                ));
                            }
                            if (!App.handleError(throwable)) {
                                if (mainView != null)
                                    mainView.showError(throwable.getLocalizedMessage());
                            }

                        }
                ));

    }

    /**
     * Selection needs no presenter work; only clicks are forwarded to the view.
     */
    @Override
    public void OnProgrammItemSelected(Program prog) {

    }

    @Override
    public void loadCurrentProgramInfo(long programId) {
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
        // Requests the single program with only its channel_id field. The method reference binds
        // the view held when the chain is built, so a later change of mainView does not affect
        // this request.
        compositeSubscription.add(App.nemoApi.getPrograms(new long[]{programId}, new String[]{"channel_id"})
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mainView::setupDetailsProgram,
                e -> {
                    //send error
                    if (e instanceof ApiErrorThrowable) {
                        ApiErrorThrowable apiError = (ApiErrorThrowable) e;
                        App.getInstance().registerEvent(
                                new EventPlatformError(
                                        apiError.getCode(),
                                        apiError.getMessage()
                                ));
                    }
                    if (!App.handleError(e)) {
                        if (mainView != null)
                            mainView.showError(e.getLocalizedMessage());
                    }
                }));
    }

    @Override
    public void onResume() {
        // Only ensures a container exists; requests cancelled in onPause are not sent again.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed())
            compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onPause() {
        // Cancels all pending requests so no callback touches the view while it is paused; setting
        // null makes the next call build a new container.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }


    @Override
    public void OnProgrammItemClicked(Program prog, ImageView view) {
        // Passes the clicked program and its image view straight to the view, which decides what
        // opening it means.
        if (mainView != null)
            mainView.selectProgramm(prog, view);
    }


    @Override
    public void addToRecord(long programmId) {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        // A successful answer is handed to addToRecordSuccess; errors follow the shared path after
        // being logged.
        compositeSubscription.add(nemoApi.setRecordToProgram(programmId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessfulAnswerWithTime>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiError = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(
                                    apiError.getCode(),
                                    apiError.getMessage()
                            ));
                        }
                        App.log(this.getClass().getSimpleName() + " addToRecord", e);
                        if (!App.handleError(e)) {
                            if (mainView != null)
                                mainView.showError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(SuccessfulAnswerWithTime successfulAnswer) {
                        if (mainView != null)
                            mainView.addToRecordSuccess(successfulAnswer);
                    }
                }));


    }

    @Override
    public void removeFromRecord(long programmId) {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        // The API takes a list of ids, so the single id is boxed into a one-element list.
        Long[] programmIds = {programmId};
        compositeSubscription.add(nemoApi.removeRecordsFromProgram(Arrays.asList(programmIds))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessfulAnswerWithTime>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        App.log(this.getClass().getSimpleName() + " removeFromRecord", e);

                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiError = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(
                                    apiError.getCode(),
                                    apiError.getMessage()
                            ));
                        }
                        if (!App.handleError(e)) {
                            if (mainView != null)
                                mainView.showError(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(SuccessfulAnswerWithTime successfulAnswerWithTime) {
                        // The server answer is passed on as is, so the view can use its contents.
                        if (mainView != null)
                            mainView.removeFromRecordSuccess(successfulAnswerWithTime);
                    }
                }));
    }
}
