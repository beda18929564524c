package com.evvotor.android.main;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.launch.Flow;
import com.evvotor.stub.NemoStubServer;
import com.evvotor.tv.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.UUID;
import java.util.function.Predicate;

import static com.evvotor.android.launch.Flow.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app after the splash: a new e-mail user signed in against the stand-in server, with
 * categories and packages loaded as PresenterSplashImpl loads them, and PhoneActivityMain started
 * as ActivitySplash starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public abstract class PhoneCase {

    protected NemoStubServer server;
    protected String login;
    protected PhoneActivityMain main;

    @Before
    public void signIn() {
        server = StandIn.start();
        App.appType = App.AppType.PHONE;
        login = UUID.randomUUID() + "@example.com";
        Flow.signIn(login, "email", "secret1");
        App.getPreferences().edit().putString("auth_type", "email").putString("APP_TYPE_KEY", "PHONE").apply();
        Flow.loadCatalogue();
    }

    protected void start() {
        main = Robolectric.buildActivity(PhoneActivityMain.class).setup().get();
        Flow.settle();
    }

    /** Clicks a drawer entry: a child, or the group itself when child is -1. */
    protected void drawer(int group, int child) {
        ExpandableListView menu = main.findViewById(R.id.expandable_list_view);
        menu.expandGroup(group);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        menu.performItemClick(null, menu.getFlatListPosition(packed), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment the drawer put in the container. */
    @SuppressWarnings("unchecked")
    protected <T> T shown() {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The fragment of that tab, as PhoneActivityMain reaches it. */
    @SuppressWarnings("unchecked")
    protected <T> T page(int position) {
        return (T) ((PhoneFragmentTabsAdapter) ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter()).getItem(position);
    }

    /** Shows that tab and returns its fragment. */
    protected <T> T tab(int position) {
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(position);
        Flow.settle();
        return page(position);
    }

    /** Opens the category filter and returns its list. */
    protected ListView filter() {
        main.findViewById(R.id.action_filter).performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The row of the list whose item (the tag of the row or of its first view) passes the test, once the list shows one. */
    protected static View row(RecyclerView list, Predicate<Object> item) {
        return await(() -> {
            if (list.getAdapter() == null) {
                return null;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 100000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                Object tag = row.getTag() != null || !(row instanceof ViewGroup) ? row.getTag()
                        : ((ViewGroup) row).getChildAt(0).getTag();
                if (tag != null && item.test(tag)) {
                    return row;
                }
            }
            return null;
        });
    }
}
