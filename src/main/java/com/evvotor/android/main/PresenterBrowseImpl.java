/*
 * Presenter for a browse screen that loads each row from the network API and hands the results to
 * the view. The rows are live and recommended featured lists, channel categories, packages,
 * current programs, recorded programs and promo actions. Every request runs on a background
 * scheduler and reports on the Android main thread. Its subscription goes into one shared
 * CompositeSubscription, which load methods create lazily, onPause unsubscribes and clears, and
 * onResume recreates. Failures go to a view error callback and App.handleError, and
 * ApiErrorThrowable failures also become platform-error analytics events. Selecting a channel card
 * starts a delayed stream-address request, and the selected holders are tracked so hideVideoView
 * can unselect them.
 */
package com.evvotor.android.main;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.analytics.errors.EventPromoError;
import com.evvotor.android.analytics.promo.EventPromoActivated;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.ChannelStream;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.Result;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;
import com.evvotor.android.googleinapputils.NemoPurchaseApi;
import com.evvotor.tv.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Drives a ViewBrowse by turning API responses into view update calls, and keeps per-screen state
 * for the selected channel preview and a one-off Google Play price lookup.
 */
public class PresenterBrowseImpl implements PresenterBrowse {
    private static final String TAG = "PresenterBrowseImpl";
    private ViewBrowse mainView;
    /**
     * Milliseconds a card must stay selected before its stream request is subscribed. Selecting
     * another card sooner removes the pending subscription from the composite, which unsubscribes
     * it, so the request is never sent.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Key passed to getFeturedRequests for the live featured row.
     */
    private static final String RECOMMENDED_EPG_LIVE = "epg_live";
    /**
     * Key passed to getFeturedRequests for the recommended row.
     */
    private static final String RECOMMENDED_EPG = "epg";
    public NemoApi nemoApi;
    public App app;
    /**
     * Holds every request started by this presenter so onPause can cancel them together. It is
     * null between onPause and the next load or onResume.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Integer.MIN_VALUE marks that no channel has been selected yet. OnItemViewSelected only
     * requests a stream when the id differs from it.
     */
    private int currentChannelId = Integer.MIN_VALUE;
    /**
     * Card holders currently shown as selected. Soft references let a holder be collected while
     * still listed. hideVideoView unselects the live ones and empties the set. The set is
     * synchronized because stream callbacks add to it while other calls iterate it.
     */
    private Set<SoftReference<PresenterCard.ViewHolder>> selectedViews = Collections.synchronizedSet(new HashSet<SoftReference<PresenterCard.ViewHolder>>());
    /**
     * Most recent stream subscription, kept so the next selection can remove it from the composite
     * before starting another.
     */
    private Subscription subscription;
    /**
     * Last value reported by OnHeadersTransitionStop.
     */
    private boolean withHeaders;
    /**
     * Created for one price lookup in trySetGooglePlayPrice and disposed when that lookup succeeds
     * or fails, so it is null at all other times.
     */
    private NemoPurchaseApi nemoPurchaseApi;

    /**
     * Only stores the view and takes the API and application from App statics. No request starts
     * here, and the composite is created on the first load call.
     */
    public PresenterBrowseImpl(ViewBrowse _mainView) {
        nemoApi = App.nemoApi;
        app = App.getInstance();
        mainView = _mainView;
    }

    /**
     * Requests the epg_live featured list, unwraps its list field and shows it under the live
     * recommendations title. Failures go to loadLiveError.
     */
    @Override
    public void loadLive() {
        // Load methods can run after onPause has nulled the composite, so each one recreates it
        // before adding.
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.getFeturedRequests(RECOMMENDED_EPG_LIVE)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(feturedList -> feturedList.list)
                .subscribe(featureds -> {
                    App.log(TAG, "LiveNow loaded successful");
                    mainView.updateMenuRecomended(featureds, app.getString(R.string.recomended_live));
                }, throwable -> {
                    mainView.loadLiveError(throwable);
                    App.handleError(throwable);
                    if (throwable instanceof ApiErrorThrowable) {
                        app.registerEvent(
                                new EventPlatformError(
                                        ((ApiErrorThrowable) throwable).getCode(),
                                        ((ApiErrorThrowable) throwable).getMessage()
                                )
                        );
                    }
                    App.log(TAG, "LiveNow loaded failure");
                }));
    }

    /**
     * Same flow as loadLive, but with the epg key, the plain recommended title and
     * loadRecommendedError on failure.
     */
    @Override
    public void loadRecommended() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.getFeturedRequests(RECOMMENDED_EPG)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(feturedList -> feturedList.list)
                .subscribe(featureds -> {
                    App.log(TAG, "Recommended loaded successful");
                    mainView.updateMenuRecomended(featureds, app.getString(R.string.recomended));
                }, throwable -> {
                    mainView.loadRecommendedError(throwable);
                    App.handleError(throwable);
                    App.log(TAG, "Recommended loaded failure");
                    if (throwable instanceof ApiErrorThrowable) {
                        app.registerEvent(
                                new EventPlatformError(
                                        ((ApiErrorThrowable) throwable).getCode(),
                                        ((ApiErrorThrowable) throwable).getMessage()
                                )
                        );
                    }
                }));
    }

    /**
     * Fetches the channel category tree and passes it to the view. The success path skips the view
     * call when mainView is null.
     */
    @Override
    public void loadCategories() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.getChannelsTree()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Category>>() {
                    @Override
                    public void onCompleted() {
                        App.log(TAG, "loadCategories onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mainView.loadCategoriesError(e);
                        App.handleError(e);
                        if (e instanceof ApiErrorThrowable) {
                            app.registerEvent(
                                    new EventPlatformError(
                                            ((ApiErrorThrowable) e).getCode(),
                                            ((ApiErrorThrowable) e).getMessage()
                                    )
                            );
                        }
                        App.log(TAG + " ChannelsTree loaded failure ", e);
                    }

                    @Override
                    public void onNext(final List<Category> categories) {
                        if (mainView != null) {
                            App.log(TAG, "ChannelsTree loaded successful");
                            mainView.updateMenuCategories(categories);
                        }
                    }
                }));
    }

    /**
     * Shows packages, reusing App.packages unless it is empty or holds an expired package, in
     * which case the list is fetched again with listTarifs.
     */
    @Override
    public void loadPackages() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        boolean needRefresh = false;
        // A package with valid_before 0 never expires. Any other value at or before now forces a
        // reload. valid_before is in unix seconds, so now is taken in seconds too. For example,
        // valid_before 1000 with now 1500 triggers a refresh.
        long currentTime = System.currentTimeMillis() / 1000L;
        for (Packages packages : App.packages) {
            if (packages.valid_before != 0 && packages.valid_before <= currentTime) {
                needRefresh = true;
            }
        }
        // An empty cache or any expired entry sends a network request. Otherwise the cached list
        // is shown at once, with no request and no Google Play price pass.
        if (App.packages.isEmpty() || needRefresh) {
            compositeSubscription.add(
                    nemoApi.listTarifs()
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<Packages>>() {
                                @Override
                                public void onCompleted() {
                                    App.log(TAG, "loadPackages onCompleted");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    mainView.loadPackagesError(e);
                                    App.handleError(e);
                                    if (e instanceof ApiErrorThrowable) {
                                        app.registerEvent(
                                                new EventPlatformError(
                                                        ((ApiErrorThrowable) e).getCode(),
                                                        ((ApiErrorThrowable) e).getMessage()
                                                )
                                        );
                                    }
                                    App.log(TAG, "ListTarifs loaded failure " + e.toString());
                                }

                                @Override
                                public void onNext(List<Packages> tarifs) {
                                    App.log(TAG, "ListTarifs loaded successful");
                                    if (mainView != null) {
                                        // The server list is shown first, then
                                        // trySetGooglePlayPrice may show the list again with store
                                        // prices. That second pass reads App.packages rather than
                                        // tarifs.
                                        mainView.updateMenuPackages(tarifs);
                                        trySetGooglePlayPrice();
                                    }
                                }
                            }));
        } else {
            mainView.updateMenuPackages(App.packages);
        }
    }

    /**
     * Builds the three cabinet menu labels from string resources and shows them synchronously,
     * with no network call.
     */
    @Override
    public void loadCabData() {
        List<String> cabData = new ArrayList<>();
        cabData.add(app.getString(R.string.profile_nemo));
        cabData.add(app.getString(R.string.about_nemo));
        cabData.add(app.getString(R.string.tv_settings_video_title));
        mainView.updateCabMenu(cabData);
    }

    /**
     * Replaces package prices with Google Play prices. It sets up a fresh NemoPurchaseApi and
     * queries the inventory for every package's google_product_id. It rewrites price on each
     * package the store knows, then shows App.packages again. The purchase API is disposed on both
     * outcomes.
     */
    private void trySetGooglePlayPrice() {
        App.log(TAG, "try Set Google Play Price");
        // A previous lookup may still hold an instance, so it is disposed before being replaced.
        if (nemoPurchaseApi != null) {
            destroyNemoPurchaseApi();
        }
        nemoPurchaseApi = new NemoPurchaseApi(App.getInstance());
        compositeSubscription.add(
                nemoPurchaseApi.setup()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(aBoolean -> {
                            // Setup reporting false, or no packages to price, throws an Error
                            // instead of querying. The error handler below then logs it and
                            // disposes the API.
                            if (aBoolean) {
                                List<String> moreSku = new ArrayList<>();
                                List<Packages> packages = App.packages;
                                if (packages == null || packages.isEmpty()) {
                                    throw new Error("packages null or empty");
                                }
                                for (Packages p : packages) {
                                    // The SKU list has one entry per package, in package order.
                                    // Two packages with the same product id give a duplicate SKU.
                                    moreSku.add(p.google_product_id);
                                }
                                return nemoPurchaseApi.queryInventory(moreSku);
                            } else {
                                throw new Error("setup error");
                            }
                        })
                        .map(inventory -> {
                            List<Packages> packages = App.packages;
                            if (packages == null || packages.isEmpty()) {
                                throw new Error("packages null or empty");
                            }
                            // A null inventory leaves every price untouched. Packages the store
                            // has no details for also keep their server price.
                            if (inventory != null) {
                                for (Packages p : packages) {
                                    if (inventory.hasDetails(p.google_product_id)) {
                                        // Store prices are in micros, and integer division keeps
                                        // only whole units. For example, 2990000 micros becomes a
                                        // price of 2.
                                        p.price = (long) inventory.getSkuDetails(p.google_product_id).getPriceAmountMicros() / 1000000;
                                    }
                                }
                            }
                            // The mapped value is the same App.packages list, changed in place, so
                            // the cache itself now carries the store prices.
                            return packages;
                        })
                        .subscribe(packages -> {
                            if (mainView != null) {
                                App.log(TAG, "update google play prices for packages");
                                mainView.updateMenuPackages(packages);
                            }
                            // Disposed here and in the error branch, so the instance lives for
                            // exactly one lookup.
                            destroyNemoPurchaseApi();
                        }, throwable -> {
                            App.log(TAG, "can't download google play prices " + throwable.getMessage());
                            destroyNemoPurchaseApi();
                        }));
    }

    /**
     * Requests EPG data for every available channel id, asking for tag_list, description and
     * channel_id. The resulting channels go to updateMenuCurrentPrograms.
     */
    @Override
    public void loadCurrentPrograms() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        String[] fieldsArray = {"tag_list", "description", "channel_id"};
        compositeSubscription.add(nemoApi.getEpg(
                0,
                0,
                App.getAvailableChannelsIds(),
                fieldsArray
        )
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Channel>>() {
                    @Override
                    public void onCompleted() {
                        App.log(TAG, "loadCurrentPrograms onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mainView.loadCurrentProgramsError(e);
                        App.handleError(e);
                        if (e instanceof ApiErrorThrowable) {
                            app.registerEvent(
                                    new EventPlatformError(
                                            ((ApiErrorThrowable) e).getCode(),
                                            ((ApiErrorThrowable) e).getMessage()
                                    )
                            );
                        }
                        App.log(TAG, "EPG loaded failure " + e);
                    }

                    @Override
                    public void onNext(List<Channel> channels) {
                        App.log(TAG, "EPG loaded successful");
                        mainView.updateMenuCurrentPrograms(channels);
                    }
                }));
    }

    /**
     * Fetches the recorded programs, unwraps program_list and passes it to updateProgramList.
     * Failures go to loadRecordedError.
     */
    @Override
    public void loadRecorded() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.getNpvrPrograms()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .map(npvrChannelsResult -> npvrChannelsResult.program_list)
                .subscribe(programs -> {
                    App.log(TAG, "Recorded loaded successful");
                    mainView.updateProgramList(programs);
                }, throwable -> {
                    App.log(TAG, "Recorded loaded failure " + throwable);
                    mainView.loadRecordedError(throwable);
                    App.handleError(throwable);
                    if (throwable instanceof ApiErrorThrowable) {
                        app.registerEvent(
                                new EventPlatformError(
                                        ((ApiErrorThrowable) throwable).getCode(),
                                        ((ApiErrorThrowable) throwable).getMessage()
                                )
                        );
                    }
                }));
    }

    /**
     * Asks the server to delete recordings for the given programs and tells the view on success.
     * On failure the view gets no error callback; the error is only logged, reported and handled
     * by App.handleError. An empty list still sends a request with no ids.
     */
    @Override
    public void removeFromRecord(List<Program> programs) {
        // Also replaces a composite that is unsubscribed but not null. Adding to an unsubscribed
        // CompositeSubscription unsubscribes the new subscription at once.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) compositeSubscription = new CompositeSubscription();
        List<Long> programmIds = new ArrayList<>();

        for (Program program : programs) {
            // Program ids are widened to long, as removeRecordsFromProgram expects a List<Long>.
            programmIds.add((long) program.id);
        }

        compositeSubscription.add(nemoApi.removeRecordsFromProgram(programmIds)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SuccessfulAnswerWithTime>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        App.log(getClass().getSimpleName() + " removeFromRecord", e);
                        if (e instanceof ApiErrorThrowable) {
                            App.getInstance().registerEvent(
                                    new EventPlatformError(
                                            ((ApiErrorThrowable) e).getCode(),
                                            ((ApiErrorThrowable) e).getMessage()
                                    )
                            );
                        }
                        App.handleError(e);
                    }

                    @Override
                    public void onNext(SuccessfulAnswerWithTime successfulAnswerWithTime) {
                        if (mainView != null) {
                            mainView.removeFromRecordSuccess();
                        }
                    }
                }));
    }

    /**
     * Fetches the available promo actions. The view either shows the first action's image or moves
     * on to its next load through loadNextAfterActions.
     */
    @Override
    public void getActions() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.actionsAvailable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Actions>>() {
                    @Override
                    public void onCompleted() {
                        App.log(TAG, "getActions onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiErrorThrowable) {
                            app.registerEvent(
                                    new EventPlatformError(
                                            ((ApiErrorThrowable) e).getCode(),
                                            ((ApiErrorThrowable) e).getMessage()
                                    )
                            );
                        }
                        App.log(TAG, "Actions loaded failure " + e);
                        // The view moves on after an error only when App.handleError returns
                        // false. When it returns true, loadNextAfterActions is not called from
                        // here.
                        if (!App.handleError(e)) {
                            mainView.loadNextAfterActions();
                        }
                    }

                    @Override
                    public void onNext(List<Actions> actions) {
                        App.log(TAG, "Actions loaded successful");
                        // A null or empty list moves straight on to the next load. With any
                        // actions, only the first is considered. That action's image is shown only
                        // when assets.activated is present; otherwise the next load starts.
                        if (actions == null || actions.isEmpty()) {
                            mainView.loadNextAfterActions();
                        } else {
                            Actions firstAction = actions.get(0);
                            if (firstAction.assets != null && firstAction.assets.activated != null) {
                                mainView.showActionsImage(firstAction);
                            } else {
                                mainView.loadNextAfterActions();
                            }
                        }
                    }
                }));
    }

    /**
     * Activates a promo action and records analytics only; the view is not called on either
     * outcome.
     */
    @Override
    public void activateAction(long actionId) {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(nemoApi.activateAction(actionId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        App.log(TAG, "activateAction onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiErrorThrowable) {
                            app.registerEvent(
                                    new EventPlatformError(
                                            ((ApiErrorThrowable) e).getCode(),
                                            ((ApiErrorThrowable) e).getMessage()
                                    )
                            );
                        }
                        // A promo error event is recorded for every failure, while the platform
                        // error above is recorded only for API errors. An API failure therefore
                        // logs two events.
                        app.registerEvent(new EventPromoError(e.getMessage()));
                        App.log(TAG, "Actions activate error " + e);
                        App.handleError(e);
                    }

                    @Override
                    public void onNext(Result result) {
                        App.log(TAG, "Actions activate successful");
                        // The event carries the actionId argument captured from the outer call.
                        app.registerEvent(new EventPromoActivated(actionId));
                    }
                }));
    }

    /**
     * Cancels every request in flight, including a pending stream request or price lookup. The
     * field is nulled rather than reused, because an unsubscribed CompositeSubscription would
     * cancel anything added to it later.
     */
    @Override
    public void onPause() {
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    /**
     * Makes sure a live composite exists, in case the next call adds to it without creating one
     * first.
     */
    @Override
    public void onResume() {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
    }

    /**
     * Unselects every card still shown as selected and empties the tracking set. Cleared soft
     * references are dropped without a view call.
     */
    public void hideVideoView() {
        // Iterating a Collections.synchronizedSet must be done while holding the set's own lock,
        // or concurrent adds from stream callbacks could break the iterator.
        if (mainView != null && selectedViews != null && !selectedViews.isEmpty()) synchronized (selectedViews) {
            for (Iterator<SoftReference<PresenterCard.ViewHolder>> iterator = selectedViews.iterator(); iterator.hasNext(); ) {
                PresenterCard.ViewHolder item = iterator.next().get();
                if (item != null) {
                    mainView.unselectChannel(item);
                    // Both branches remove the entry, so the set is always empty after the loop.
                    iterator.remove();
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Runs when focus moves to a card. It unselects earlier cards and cancels the pending stream
     * request. For a channel card, after the delay it fetches the stream address, stores it on the
     * channel and marks the card selected.
     */
    @Override
    public void OnItemViewSelected(Presenter.ViewHolder viewHolder) {
        hideVideoView();
        // Removing from the composite also unsubscribes, so a request still inside its delay never
        // reaches the server.
        if (subscription != null) {
            compositeSubscription.remove(subscription);
        }
        if (viewHolder != null && viewHolder instanceof PresenterCard.ViewHolder) {
            Channel channel = null;
            if (((PresenterCard.ViewHolder) viewHolder).getItem() instanceof Channel)
                channel = (Channel) ((PresenterCard.ViewHolder) viewHolder).getItem();
            if (channel != null) {
                // Non-channel items leave currentChannelId at its previous value, but the check
                // below still needs a channel, so no request starts for them.
                currentChannelId = channel.getId();
            }
            if (channel != null && currentChannelId != Integer.MIN_VALUE) {
                App.log(TAG, "subscribe on channel" + currentChannelId);
                // delaySubscription postpones the network call by TIME_DELAY, so quickly moving
                // through cards only fetches the stream for the card where focus rests.
                subscription = nemoApi.getNemoChannelStream(currentChannelId)
                        .delaySubscription(TIME_DELAY, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ChannelStream>() {
                            @Override
                            public void onCompleted() {
                                App.log(TAG, "onCompl channel id : " + currentChannelId);
                            }

                            @Override
                            public void onError(Throwable e) {
                                App.handleError(e);
                                if (e instanceof ApiErrorThrowable) {
                                    app.registerEvent(
                                            new EventPlatformError(
                                                    ((ApiErrorThrowable) e).getCode(),
                                                    ((ApiErrorThrowable) e).getMessage()
                                            )
                                    );
                                }
                                App.log(TAG, "channel id : " + currentChannelId + " " + e.toString());
                            }

                            @Override
                            public void onNext(ChannelStream channelStream) {
                                // The stream address is written onto the Channel object itself, so
                                // later users of that item see streamUrl set.
                                if (((PresenterCard.ViewHolder) viewHolder).getItem() instanceof Channel)
                                    ((Channel) ((PresenterCard.ViewHolder) viewHolder).getItem()).streamUrl = channelStream.stream_address;
                                if (mainView != null) {
                                    mainView.selectChannel(viewHolder);
                                }
                                // Recorded only after a successful response, so hideVideoView only
                                // unselects cards that were actually selected.
                                selectedViews.add(new SoftReference<PresenterCard.ViewHolder>((PresenterCard.ViewHolder) viewHolder));
                            }
                        });
                compositeSubscription.add(subscription);
            }
        }
    }

    /**
     * Refreshes the EPG entry for one channel card and then reloads the recorded list. Items that
     * are not channels trigger no request.
     */
    @Override
    public void getCurrentProgramForChannel(Presenter.ViewHolder viewHolder) {
        if (compositeSubscription == null) compositeSubscription = new CompositeSubscription();
        if (viewHolder != null && viewHolder instanceof PresenterCard.ViewHolder) {
            Channel channel = null;
            if (((PresenterCard.ViewHolder) viewHolder).getItem() instanceof Channel)
                channel = (Channel) ((PresenterCard.ViewHolder) viewHolder).getItem();
            if (channel != null) {
                String[] fieldsArray = {"tag_list", "description", "channel_id"};
                compositeSubscription.add(nemoApi.getEpg(
                        0,
                        0,
                        new int[]{channel.getId()},
                        fieldsArray
                )
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<Channel>>() {
                            @Override
                            public void onCompleted() {
                                App.log(TAG, "getCurrentProgramForChannel onCompleted");
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (e instanceof ApiErrorThrowable) {
                                    app.registerEvent(
                                            new EventPlatformError(
                                                    ((ApiErrorThrowable) e).getCode(),
                                                    ((ApiErrorThrowable) e).getMessage()
                                            )
                                    );
                                }
                                App.log(TAG, "getCurrentProgramForChannel error " + e);
                                App.handleError(e);
                            }

                            @Override
                            public void onNext(List<Channel> channels) {
                                mainView.updateMenuCurrentPrograms(channels);
                                // The recorded list is reloaded only after the EPG request
                                // succeeds, so an EPG failure also skips this refresh.
                                loadRecorded();
                            }
                        }));
            }
        }
    }

    /**
     * Stops any selected preview before asking the view to open the clicked item. Does nothing
     * when mainView is null.
     */
    @Override
    public void OnItemViewClicked(Object item, BaseCardView view) {
        if (mainView != null) {
            hideVideoView();
            mainView.openCard(item, view);
        }
    }

    @Override
    public void OnHeadersTransitionStop(boolean withHeaders) {
        this.withHeaders = withHeaders;
    }

    /**
     * Disposes the purchase API and clears the field. A second call finds null and only logs.
     */
    private void destroyNemoPurchaseApi() {
        App.log(TAG, "destroy Nemo Purchase Api");
        if (nemoPurchaseApi != null) {
            nemoPurchaseApi.dispose();
            nemoPurchaseApi = null;
        }
    }
}
