package com.evvotor.android.main;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.launch.Flow;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.started;

/**
 * The TV app after the splash: a new e-mail user signed in against the stand-in server, with
 * categories and packages loaded as PresenterSplashImpl loads them, and TVActivityMain started as
 * ActivitySplash starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public abstract class TvCase {

    protected String login;
    protected TVFragmentMainBrowse browse;
    protected ActivityController<TVActivityMain> mainController;

    @Before
    public void signIn() {
        StandIn.start();
        App.appType = App.AppType.TV;
        login = UUID.randomUUID() + "@example.com";
        Flow.signIn(login, "email", "secret1");
        App.getPreferences().edit().putString("auth_type", "email").putString("APP_TYPE_KEY", "TV").apply();
        Flow.loadCatalogue();
        App.recomended.clear();
    }

    /** Starts the main screen and waits for the promo dialog it opens first. */
    protected FragmentActionDialog startMain() {
        mainController = Robolectric.buildActivity(TVActivityMain.class, new Intent()).setup();
        TVActivityMain main = mainController.get();
        browse = fragment(main, TVFragmentMainBrowse.class);
        return await(() -> {
            FragmentActionDialog promo = (FragmentActionDialog) main.getFragmentManager().findFragmentByTag("FragmentActionDialog");
            return promo != null && promo.getDialog() != null && promo.getDialog().isShowing() ? promo : null;
        });
    }

    /** The header names of the main screen's rows once its last row (the cabinet) is there. */
    protected List<String> rows(String last) {
        return await(() -> {
            List<String> names = new ArrayList<>();
            ObjectAdapter rows = browse.getAdapter();
            for (int i = 0; rows != null && i < rows.size(); i++) {
                names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
            }
            return names.contains(last) ? names : null;
        });
    }

    /** The holder of the card at that position of the main screen's row with that name. */
    protected ItemBridgeAdapter.ViewHolder card(String row, int position) {
        int index = rows(row).indexOf(row);
        browse.setSelectedPosition(index, false);
        return holder(() -> grid(browse.getRowsFragment(), index), position);
    }

    /** Scrolls to that row as the D-pad does and returns the holder of its card at that position. */
    protected static ItemBridgeAdapter.ViewHolder card(Supplier<RowsFragment> fragment, int row, int position) {
        await(fragment).setSelectedPosition(row, false);
        return holder(() -> grid(fragment.get(), row), position);
    }

    private static RecyclerView grid(RowsFragment rows, int row) {
        return rows == null || rows.getRowViewHolder(row) == null ? null
                : ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(row)).getGridView();
    }

    protected static ItemBridgeAdapter.ViewHolder holder(Supplier<RecyclerView> grid, int position) {
        return await(() -> grid.get() == null ? null
                : (ItemBridgeAdapter.ViewHolder) grid.get().findViewHolderForAdapterPosition(position));
    }

    protected static <T> T fragment(Activity activity, Class<T> type) {
        return await(() -> {
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
            return null;
        });
    }

    protected static String string(int id, Object... args) {
        return App.getContext().getString(id, args);
    }
}
