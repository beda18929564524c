/*
 * Leanback search screen that turns typed or spoken queries into rows of programs. Query text goes
 * through loadQuery to the search presenter, which calls back updateSearchResult to rebuild the
 * rows adapter returned by getResultsAdapter and to refill App.searchResults. Selecting a card
 * loads its recorded logo as the screen background through BackgroundManager. Clicking a card
 * routes through the presenter back to selectProgram, which opens the detail activity. The
 * presenter is created in onCreate and follows the fragment's onResume and onPause, while the
 * background manager is attached on each resume and released on stop.
 */
package com.evvotor.android.search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SearchResult;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class FragmentSearch extends SearchFragment
        implements SearchFragment.SearchResultProvider, ViewSearch {

    private static final String TAG = "SearchFragment";
    private static final long SEARCH_DELAY_MS = 500L;
    /**
     * Request code shared by the recognizer launch and the check in onActivityResult; both must
     * use this value.
     */
    private static final int REQUEST_SPEECH = 16;
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private BackgroundManager mBackgroundManager;
    /**
     * Held in a field because Picasso keeps targets weakly, so a local target could be dropped
     * before the image arrives.
     */
    private Target bgrTarget;
    /**
     * Width-to-height ratio of the background crop; at 1.0 the crop is square.
     */
    private double aspectRatio = 1.0;
    private PresenterSearch presenter;
    private ArrayObjectAdapter mRowsAdapter;

    public FragmentSearch() {
        bgrTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // Skips unusable bitmaps and ones that arrive after the activity is gone or
                // finishing, since the background manager belongs to that activity.
                if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() >
                        0 && getActivity() != null && !getActivity().isFinishing()) {
                    // Crops and scales to full width by width / aspectRatio; a 1280-wide bitmap
                    // with ratio 1.0 becomes a 1280 by 1280 centre crop.
                    Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                            bitmap.getWidth(), (int) (bitmap.getWidth() / aspectRatio));
                    mBackgroundManager.setBitmap(finalBitmap);
                }
            }


            @Override
            public void onBitmapFailed(Drawable placeHolderDrawable) {
            }
        };

    }

    /**
     * Loads asynchronously into bgrTarget; the background changes only if onBitmapLoaded passes
     * its checks, and a failed load leaves it unchanged.
     */
    protected void updateBackground(String uri) {
        Picasso picasso = App.getPicasso();
        picasso.with(getActivity())
                .load(uri)
                .into(bgrTarget);
    }

    /**
     * Sets a drawable resource as the background at once, without going through Picasso.
     */
    protected void updateBackground(int res_id) {
        mBackgroundManager.setDrawable(getResources().getDrawable(res_id));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before any query or click can arrive, since loadQuery and the click listener
        // both call it.
        presenter = new PresenterSearchImpl(this);
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        // Registering as provider makes the search box call onQueryTextChange and
        // onQueryTextSubmit and display the rows from getResultsAdapter.
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());

        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // SpeechRecognitionCallback is not required and if not provided recognition
            // will be handled using internal speech recognizer, in which case you must have the
            // permission
            // RECORD_AUDIO.
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {

                    App.log(TAG, "recognizeSpeech");
                    try {
                        // The result comes back in onActivityResult under REQUEST_SPEECH; with no
                        // recognizer installed the failure is only logged and no search starts.
                        startActivityForResult(getRecognizerIntent(), REQUEST_SPEECH);
                    } catch (ActivityNotFoundException e) {
                        App.log(TAG,
                                "Cannot find activity for speech recognizer: " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Runs on every onResume and pairs with release() in onStop. It resets the background colour
     * each time; a resume without a stop finds the manager still attached.
     */
    private void prepareBackgroundManager() {


        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        if (!mBackgroundManager.isAttached())
            mBackgroundManager.attach(getActivity().getWindow());
        mBackgroundManager.setColor(getResources().getColor(R.color.main_dark_blue));
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.onResume();

        prepareBackgroundManager();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    public void onStop() {

        // Pairs with the attach in prepareBackgroundManager; the next onResume attaches again.
        mBackgroundManager.release();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        App.log(TAG,
                "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode +
                        " data=" + data);
        switch (requestCode) {
            case REQUEST_SPEECH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Puts the recognized text into the search box and submits it, which
                        // starts a search through the query callbacks; other result codes do
                        // nothing.
                        setSearchQuery(data, true);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ObjectAdapter getResultsAdapter() {

        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {

        App.log(TAG, String.format("Search Query Text Change %s", newQuery));
        // Each change, including every typed letter, starts a search; the presenter cancels the
        // previous one.
        loadQuery(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        App.log(TAG, String.format("Search Query Text Submit %s", query));
        loadQuery(query);
        return true;
    }

    public boolean hasResults() {

        // True once updateSearchResult has added at least one row.
        return mRowsAdapter.size() > 0;
    }

    private boolean hasPermission(final String permission) {

        final Context context = getActivity();
        // Asks the package manager about the app's own package name.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission
                (permission, context.getPackageName());
    }

    private void loadQuery(String query) {

        // Empty text and the literal nil are ignored, so rows from the last search stay on screen.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            presenter.search(query);
        }
    }

    @Override
    public void selectProgram(Program program, ViewCardMain view) {

        App.getInstance()
                .registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.SEARCH_OPEN_RESULT_DETAIL
                        .toString()));

        // The image view is made visible before it becomes the shared element of the transition.
        view.getMainImageView().setVisibility(View.VISIBLE);
        // The card image and current background are stored on App; only the channel and program
        // ids travel in the intent.
        App.setSelectedProgramIconDrawable(view.getMainImage());
        App.setBackgroundDrawable(mBackgroundManager.getDrawable());
        // The card image is handed to the detail activity as a shared element under the name
        // SHARED_ELEMENT_VIEW.
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation
                (getActivity(), view.getMainImageView(),
                        "SHARED_ELEMENT_VIEW").toBundle();

        Intent intent = new Intent(getActivity(), TVActivityDetail.class);
        intent.putExtra("CHANNEL_ID_KEY", program.getChannelId());
        intent.putExtra("PROGRAM_ID_KEY", program.id);
        getActivity().startActivity(intent, bundle);
    }

    @Override
    public void updateSearchResult(String query,
            List<Pair<String, SearchResult>> searchResults) {

        // Rows and App.searchResults are both rebuilt from scratch, so they hold only this result
        // set, in the order of searchResults.
        mRowsAdapter.clear();
        App.searchResults.clear();
        for (Pair<String, SearchResult> pairSearchResult : searchResults) {

            SearchResult searchResult = pairSearchResult.second;

            List<Program> programs = searchResult.program_list;
            // Each non-null list becomes one row headed by the pair's label; a pair with a null
            // list adds no row and resets the background to the default image instead.
            if (programs != null) {

                App.searchResults.addAll(programs);

                ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
                        new PresenterCardSearch());
                listRowAdapter.addAll(0, programs);
                HeaderItem header = new HeaderItem(pairSearchResult.first);
                mRowsAdapter.add(new ListRow(header, listRowAdapter));

            } else {
                updateBackground(R.drawable.tv_main_default_back);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Only Program items change the background; a program without logos keeps the previous
            // one.
            if (item instanceof Program) {
                Program program = (Program) item;
                if (program.logo_list != null) {
                    updateBackground(program.logo_list.logo_recorded);
                }
            }

        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                RowPresenter.ViewHolder rowViewHolder, Row row) {


            if (item instanceof Program) {
                // The cast holds because PresenterCardSearch builds every card in these rows as a
                // ViewCardMain.
                ViewCardMain cardView = (ViewCardMain) itemViewHolder.view;
                presenter.OnItemClicked((Program) item, cardView);
            }
        }
    }
}
