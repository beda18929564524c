/*
 * Shows recommended programs as a three-column leanback grid of cards and acts as the view side of
 * a presenter pair. Arguments set by newInstance are read in onCreate; each onResume reactivates
 * the presenter and requests the list again, and onPause lets the presenter cancel pending
 * requests. Results come back through updateProgramList, which refills the adapter and caches the
 * list in App.recomended under the title. Clicks pass through the presenter back to openCard,
 * which opens either a package page or a program detail page and extends the shared
 * App.currentPath to match.
 */
package com.evvotor.android.recommended;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.PresenterCard;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.packages.TVActivityPackagesDetail;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.tv.R;

import java.util.List;

public class FragmentRecommendedGrid extends VerticalGridFragment implements ViewRecommended {

    private static final int NUM_COLUMNS = 3;
    private static final String TAG = FragmentRecommendedGrid.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_PLUGIN = "plugin";
    private static final String ARG_METHOD = "method";
    private static final String ARG_REQUEST_PARAMS = "requestParams";

    private ArrayObjectAdapter mAdapter;
    private PresenterRecommended presenter;

    private String title;
    private String plugin;
    private String method;
    private String requestParams;

    /**
     * The four strings are stored as fragment arguments rather than fields, so they survive when
     * the framework recreates the fragment.
     */
    public static FragmentRecommendedGrid newInstance(String title, String plugin, String method, String requestParams) {
        FragmentRecommendedGrid f = new FragmentRecommendedGrid();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PLUGIN, plugin);
        args.putString(ARG_METHOD, method);
        args.putString(ARG_REQUEST_PARAMS, requestParams);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        // Every item is drawn by PresenterCard, and the adapter starts empty until
        // updateProgramList fills it.
        mAdapter = new ArrayObjectAdapter(new PresenterCard());
        setAdapter(mAdapter);

        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // presenter.onResume recreates the subscription container that onPause set to null. The
        // list is reloaded on every resume, so returning from a detail screen refreshes the grid.
        presenter.onResume();
        loadRecommended();
    }

    private void setupFragment() {
        // The presenter is created here in onCreate, so it already exists when onResume and
        // onPause use it.
        presenter = new PresenterRecommendedImpl(this);

        // Without arguments the four fields stay null, and loadRecommended then does nothing.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            plugin = getArguments().getString(ARG_PLUGIN);
            method = getArguments().getString(ARG_METHOD);
            requestParams = getArguments().getString(ARG_REQUEST_PARAMS);

            setTitle(title);
        }

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void loadRecommended() {
        // All three values are required, and if any one is missing no request is made and the grid
        // keeps its current contents.
        if (requestParams != null && plugin != null && method != null) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = null;
            // Malformed JSON is only logged, and the request still goes out with a null parameter
            // object. The cast requires the text to be a JSON object.
            try {
                jsonObject = (JsonObject) parser.parse(requestParams);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            presenter.loadRecommended(plugin, method, jsonObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void openCard(Object item, BaseCardView viewBase) {
        // Only Program items shown in ViewCardMain cards are handled, and anything else is
        // ignored.
        if (item instanceof Program && viewBase instanceof ViewCardMain) {
            ViewCardMain view = (ViewCardMain) viewBase;
            Program program = (Program) item;
            App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.RECOMMENDED_OPEN_CARD.toString()));
            Channel channel = App.getAvailableChannelFromId(program.getChannelId());
            // A channel missing from the available list, or one whose available flag is not 1, is
            // treated as locked. The user is then sent to the package that contains the channel
            // instead of to the program.
            if (channel == null || channel.available != 1) {
                App.currentPackages = App.findPackageByChannelId(program.getChannelId()); // находим пакет к которому принадлежит канал
                // Two path entries are pushed, the packages heading and the package name, matching
                // the two entries pushed for a program in the other branch.
                App.currentPath.add(getString(R.string.packages_title));
                App.currentPath.add(App.currentPackages.name);
                App.sendChangePathEvent();

                Intent intent = new Intent(getActivity(), TVActivityPackagesDetail.class);

                App.setSelectedProgramIconDrawable(ContextCompat.getDrawable(this.getActivity(), R.mipmap.packages_list_item_bg));
                App.setBackgroundDrawable(null);
                // The card's image view is the shared element named SHARED_ELEMENT_VIEW in the
                // transition, and it is made visible before the options bundle is built.
                view.getMainImageView().setVisibility(View.VISIBLE);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this.getActivity(), view.getMainImageView(), "SHARED_ELEMENT_VIEW").toBundle();

                this.getActivity().startActivity(intent, bundle);
            } else { // доступен
                Intent intent = new Intent(getActivity(), TVActivityDetail.class);
                // The detail activity receives the channel and program ids as extras under these
                // keys.
                intent.putExtra("CHANNEL_ID_KEY", channel.getId());
                intent.putExtra("PROGRAM_ID_KEY", program.id);
                App.setSelectedProgramIconDrawable(view.getMainImage());
                App.setBackgroundDrawable(null);
                view.getMainImageView().setVisibility(View.VISIBLE);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this.getActivity(), view.getMainImageView(), "SHARED_ELEMENT_VIEW").toBundle();

                App.currentPath.add(channel.name);
                App.currentPath.add(String.valueOf(program.id));
                App.sendChangePathEvent();

                this.getActivity().startActivity(intent, bundle);
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicks that arrive before the presenter exists are dropped. The cast assumes every
            // Program card's view is a ViewCardMain.
            if (presenter != null) {
                if (item instanceof Program) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.CARD_CLICKED.toString()));
                    presenter.OnItemViewClicked(((Program) item), (ViewCardMain) itemViewHolder.view);
                }
            }
        }
    }

    @Override
    public void updateProgramList(List<Program> programs) {
        // The adapter is rebuilt from scratch on each result, so repeated loads do not duplicate
        // cards.
        mAdapter.clear();
        for (Program p : programs) {
            mAdapter.add(p);
        }
        // When the cache already holds a list for this title, that list is refilled in place, so
        // other holders of it see the new contents. Otherwise the received list itself is stored.
        if (App.recomended.get(title) != null) {
            App.recomended.get(title).clear();
            App.recomended.get(title).addAll(programs);
        } else {
            App.recomended.put(title, programs);
        }

        // Reports every position from 0 to the new size as changed once the contents have been
        // replaced.
        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size());
    }

    @Override
    public void showError(Throwable throwable) {
        // Only API errors show a toast with their message, but every error closes the hosting
        // activity.
        if (throwable instanceof ApiErrorThrowable) {
            Utils.showToast(getActivity(), throwable.getLocalizedMessage());
        }
        getActivity().finish();
    }
}
