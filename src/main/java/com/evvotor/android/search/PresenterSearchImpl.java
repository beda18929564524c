/*
 * Runs program searches for the search screen and hands results back through ViewSearch. Each
 * search cancels the previous one, then fetches recorded results and results within three days
 * either side of now, one after the other. Both are delivered together as labelled pairs on the
 * main thread. The CompositeSubscription holds the running search; onPause cancels and drops it,
 * and onResume or the next search makes a new one.
 */
package com.evvotor.android.search;

import androidx.core.util.Pair;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Listing;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SearchResult;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.tv.R;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterSearchImpl implements PresenterSearch {

    private static final int SEARCH_DAY_COUNT = 3;
    /**
     * Milliseconds each request waits before subscribing; a new query within that time cancels it
     * before any request is sent, so fast typing results in one call.
     */
    private static final int TIME_DELAY = 1000;
    public NemoApi nemoApi = App.nemoApi;
    private ViewSearch mainView;
    private CompositeSubscription compositeSubscription;

    public PresenterSearchImpl(ViewSearch view) {

        mainView = view;
    }

    @Override
    public void search(final String searchString) {

        // Covers a search arriving before onResume or after onPause has dropped the field.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }


        final Calendar calendarStart = Calendar.getInstance();
        // Window start is today's day of year minus three at the current time of day; day 100
        // gives day 97. Calendar is lenient by default, so numbers outside the year roll into the
        // neighbouring year.
        calendarStart.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - SEARCH_DAY_COUNT);

        final Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + SEARCH_DAY_COUNT);

        final String[] fields = {"description", "channel_id", "record_status",
                "is_recordable", "content_source"};

        // Cancels the prior search, including one still in its delay, so results for older text
        // never reach the view.
        compositeSubscription.clear();

        // The first request, with no time bounds, is labelled with search_results_recorded.
        // concatWith starts the second, bounded by the window in seconds, only after the first
        // completes, so the recorded row comes first. toList emits one list once both finish.
        compositeSubscription.add(
                nemoApi.searchEpg(new Listing(0, 100), searchString, null, App
                                .getAvailableChannelsIds(), -1, -1, -1, 0, 1, -1, fields)
                        .delaySubscription(TIME_DELAY, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(searchResult -> new Pair<>(App.getInstance().getString(R.string
                                        .search_results_recorded,
                                searchString), searchResult))
                        .concatWith(
                                nemoApi.searchEpg(new Listing(0, 100), searchString, null,
                                                App.getAvailableChannelsIds(),
                                                calendarStart.getTimeInMillis() / 1000,
                                                calendarEnd.getTimeInMillis() / 1000, -1, -1, -1,
                                                -1, fields)
                                        .delaySubscription(TIME_DELAY, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .map(searchResult -> new Pair<>(App.getInstance()
                                                .getString(R.string.search_results, searchString),
                                                searchResult))

                        )
                        .toList()
                        .subscribe(new Subscriber<List<Pair<String, SearchResult>>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                // An error from either request ends the whole search with no rows
                                // shown; API errors are also reported as platform error events
                                // with their code and message.
                                if (e instanceof ApiErrorThrowable) {
                                    ApiErrorThrowable errorThrowable = (ApiErrorThrowable) e;
                                    App.getInstance()
                                            .registerEvent(new EventPlatformError(errorThrowable
                                                    .getCode(),
                                                    errorThrowable.getMessage()));
                                }

                                App.log(getClass().getSimpleName() + " search", e);
                                App.handleError(e);
                            }

                            @Override
                            public void onNext(List<Pair<String, SearchResult>> programs) {

                                for (Pair<String, SearchResult> pairSearchResult : programs) {
                                    SearchResult searchResult = pairSearchResult.second;
                                    if (searchResult != null && searchResult.program_list !=
                                            null) {

                                        for (Program program : searchResult.program_list) {
                                            // Attaches the channel object shown on the card;
                                            // programs with channel id 0 keep the channel they
                                            // came with.
                                            if (program.getChannelId() != 0) {
                                                program.channel = App
                                                        .getAvailableChannelFromId(program
                                                                .getChannelId());
                                            }
                                        }
                                    }
                                }

                                if (mainView != null) {

                                    mainView.updateSearchResult(searchString, programs);
                                }
                            }
                        })
        );
    }

    @Override
    public void OnItemClicked(Program program, ViewCardMain cv) {

        if (mainView != null) {
            mainView.selectProgram(program, cv);
        }
    }

    @Override
    public void onPause() {

        // An unsubscribed CompositeSubscription unsubscribes anything added later at once, so it
        // is dropped here and rebuilt by onResume or search.
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
    }

    @Override
    public void onResume() {

        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
    }

}
