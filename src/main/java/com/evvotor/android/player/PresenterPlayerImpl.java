/*
 * Presenter that turns a chosen channel or program into a playable stream address for a
 * ViewPlayer. When the app has a selected quality, it first fetches content info, picks the
 * matching server quality id and then requests the stream; otherwise it requests the stream with
 * no quality list. Each request runs on a new thread and delivers on the Android main thread.
 * Every subscription is added to one shared CompositeSubscription, which the entry methods and
 * onResume create on demand and onPause unsubscribes and drops. A successful channel stream also
 * starts an EPG request to refresh the current program shown for that channel.
 */
package com.evvotor.android.player;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.ChannelStream;
import com.evvotor.android.api.models.ContentInfo;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.Quality;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterPlayerImpl implements PresenterPlayer {

    /**
     * Read from App once, when the presenter is constructed.
     */
    public NemoApi nemoApi = App.nemoApi;
    /**
     * These two constants are passed as the first two arguments of getEpg in loadCurrentProgramm.
     */
    public static final int SLOT_BEFORE_NUMBER = 0;
    public static final int SLOT_AFTER_NUMBER = 1;

    private ViewPlayer mainView;

    /**
     * Shared by all requests. It is null or unsubscribed after onPause until an entry method or
     * onResume replaces it, and loadChannelUrl and loadProgramUrl rely on it already existing.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * The view is never replaced, and each callback checks it for null before use.
     */
    public PresenterPlayerImpl(ViewPlayer _mainView) {
        mainView = _mainView;
    }

    @Override
    public void loadCurrentProgramm(final int _channelId) {
        // An unsubscribed composite unsubscribes anything added to it at once, so a fresh one is
        // made before adding.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        // The reply is observed on the main thread, so the view update in onNext runs on the UI
        // thread.
        compositeSubscription.add(nemoApi.getEpg(SLOT_BEFORE_NUMBER, SLOT_AFTER_NUMBER, new int[]{_channelId}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Channel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // API errors are also reported as platform error events with their code
                        // and message; the boolean from App.handleError is ignored here.
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                        }
                        App.handleError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Channel> channels) {
                        // The request names one channel id, so only a single-channel reply is
                        // applied.
                        if (channels != null && channels.size() == 1) {
                            if (mainView != null) {
                                mainView.updateCurrentProgramForChannel(channels.get(0));
                            }
                        }
                    }
                }));
    }

    @Override
    public void onResume() {
        // Only recreates the composite; no request is restarted, so an entry method has to be
        // called again after a pause.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
    }

    @Override
    public void loadStreamUrlFromChannel(final Channel channel) {
        // A null channel is ignored and no request is made.
        if (channel != null) {
            if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
                compositeSubscription = new CompositeSubscription();
            }
            // Without a selected quality, the content info lookup is skipped and the stream is
            // requested with a null quality list.
            if (App.getInstance().getSelectedQuality() != null) {
                compositeSubscription.add(nemoApi.getContentInfo(channel.content_source, String.valueOf(channel.getId())).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ContentInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof ApiErrorThrowable) {
                                    ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                                    App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                                }
                                // Without content info the stream is requested with no quality.
                                if (!App.handleError(e)) {
                                    loadChannelUrl(channel.getId(), null);
                                }
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ContentInfo contentInfo) {
                                // Re-read at delivery time, so the value in use is the one current
                                // when content info arrives.
                                UtilsApi.QualityTypes selectedQualityType = App.getInstance().getSelectedQuality();
                                String selectedQuality = null;

                                // The last quality whose types include the selected type's server
                                // name wins, since the loop never breaks; ids "auto" and "null"
                                // are skipped. Example: entries auto, A with types [S] and B with
                                // types [S], with server name S, yield B.
                                if (selectedQualityType != null && contentInfo.quality_list != null) {
                                    for (Quality qualityInfo : contentInfo.quality_list) {
                                        if (!"auto".equals(qualityInfo.id) && !qualityInfo.id.equals("null")) {
                                            for (String qualityType : qualityInfo.quality_types) {
                                                if (selectedQualityType.getServerName().equals(qualityType)) {
                                                    selectedQuality = qualityInfo.id;
                                                }
                                            }
                                        }
                                    }
                                }
                                // When nothing matched, an empty list is sent, unlike the null
                                // list used when no quality is selected or content info failed.
                                List<String> qualityList = new ArrayList<>();
                                if(selectedQuality!=null){
                                    qualityList.add(selectedQuality);
                                }


                                loadChannelUrl(channel.getId(), qualityList);
                            }
                        }));
            } else {
                loadChannelUrl(channel.getId(), null);
            }
        }
    }

    /**
     * Requests the stream for a channel with the given quality ids, then plays it; it must run
     * after compositeSubscription has been created.
     */
    private void loadChannelUrl(int channelId, List<String> quality) {

        compositeSubscription.add(nemoApi.getNemoChannelStream(channelId, quality, null, null).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChannelStream>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                        }
                        e.printStackTrace();
                        // The view shows the error message only when App.handleError returns
                        // false.
                        if (!App.handleError(e)) {
                            if (mainView != null) {
                                mainView.showError(e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(ChannelStream channelStream) {
                        if (mainView != null && channelStream != null) {
                            // The EPG refresh starts before playback, and its result reaches the
                            // view later through updateCurrentProgramForChannel.
                            loadCurrentProgramm(channelId);
                            mainView.playStream(channelStream.stream_address);
                        }
                    }
                }));
    }

    @Override
    public void loadStreamUrlFromProgramm(final Program program) {
        if (program != null) {
            if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
                compositeSubscription = new CompositeSubscription();
            }
            // Content info is looked up only when a quality is selected and the program has a
            // content source; the first source's type is used.
            if (App.getInstance().getSelectedQuality() != null && program.content_source != null && !program.content_source.isEmpty()) {
                String contentSource = program.content_source.get(0).type;

                compositeSubscription.add(nemoApi.getContentInfo(contentSource, String.valueOf(program.id)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ContentInfo>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof ApiErrorThrowable) {
                                    ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                                    App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                                }
                                // As for channels, a failed content info lookup falls back to
                                // requesting the stream with no quality, unless App.handleError
                                // returns true.
                                if (!App.handleError(e)) {
                                    loadProgramUrl(program.id, null);
                                }
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(ContentInfo contentInfo) {

                                UtilsApi.QualityTypes selectedQualityType = App.getInstance().getSelectedQuality();
                                String selectedQuality = null;

                                // Same choice as for channels, but over the catch-up quality list.
                                if (selectedQualityType != null && contentInfo.quality_catchup_list != null) {
                                    for (Quality qualityInfo : contentInfo.quality_catchup_list) {
                                        if (!"auto".equals(qualityInfo.id) && !qualityInfo.id.equals("null")) {
                                            for (String qualityType : qualityInfo.quality_types) {
                                                if (selectedQualityType.getServerName().equals(qualityType)) {
                                                    selectedQuality = qualityInfo.id;
                                                }
                                            }
                                        }
                                    }
                                }
                                List<String> qualityList = new ArrayList<>();
                                if (selectedQuality != null) {
                                    qualityList.add(selectedQuality);
                                }

                                loadProgramUrl(program.id, qualityList);
                            }
                        }));
            } else {
                loadProgramUrl(program.id, null);
            }
        }
    }

    /**
     * Requests the stream for a program and, like loadChannelUrl, adds it to the existing
     * compositeSubscription.
     */
    private void loadProgramUrl(final int programId, List<String> quality) {
        compositeSubscription.add(nemoApi.getNemoProgramStream(programId, quality, null, null).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChannelStream>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof ApiErrorThrowable) {
                            ApiErrorThrowable apiErrorThrowable = (ApiErrorThrowable) e;
                            App.getInstance().registerEvent(new EventPlatformError(apiErrorThrowable.getCode(), apiErrorThrowable.getMessage()));
                        }
                        if (!App.handleError(e)) {
                            if (mainView != null) {
                                mainView.showError(e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onNext(ChannelStream channelStream) {
                        if (mainView != null && channelStream != null) {
                            // The program and then its channel are looked up through App by id, so
                            // the view can update the channel's current program before playback.
                            Program program = App.getProgramFromId(programId);
                            if (program != null) {
                                Channel channel = App.getChannelFromId(program.getChannelId());
                                mainView.updateCurrentProgramForChannel(channel);
                            }
                            // Playback starts even when the program is not found through App.
                            mainView.playStream(channelStream.stream_address);
                        }
                    }
                }));
    }

    @Override
    public void onPause() {
        // Unsubscribing cancels every pending request, and nulling the field makes the next entry
        // method or onResume build a new composite.
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }

    }
}
