package com.evvotor.android.main;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ListRow;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.launch.ActivityBaseLauncher;
import com.evvotor.android.packages.TVActivityPackagesDetail;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.android.search.ActivitySearch;
import com.evvotor.android.views.ViewPlayerLayout;
import com.evvotor.tv.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.find;
import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV main screen's rows and cards, and its promo dialog.
 */
public class TvMainTest extends TvCase {

    @Test
    public void rowsLoadAndCardsOpenDetailPackageOrSearch() {
        Channel city = get(App.nemoApi.getEpg(0, 1, new int[]{1})).get(0);
        get(App.nemoApi.setRecordToProgram(city.program_list.get(1).id));
        // Back refuses the promo, and the rows load all the same.
        startMain().getDialog().onBackPressed();

        String cabinet = string(R.string.cabinet_title);
        assertEquals(Arrays.asList(string(R.string.recomended_live), string(R.string.recomended),
                "Общие", "Кино", "Спорт", "Детям", "Познавательные",
                string(R.string.recorded), string(R.string.packages_title), cabinet), rows(cabinet));

        card("Общие", 0).getViewHolder().view.performClick();
        Intent detail = started(TVActivityDetail.class);
        assertEquals(1, detail.getIntExtra("CHANNEL_ID_KEY", 0));
        card("Кино", 0).getViewHolder().view.performClick();
        started(TVActivityPackagesDetail.class);
        assertEquals("Кино", App.currentPackages.name);
        browse.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        started(ActivitySearch.class);

        // A refreshed guide that comes back empty for a channel that had programmes.
        Channel shown = await(() -> {
            Channel c = (Channel) ((ListRow) browse.getAdapter().get(rows("Общие").indexOf("Общие"))).getAdapter().get(0);
            return c.program_list != null && !c.program_list.isEmpty() ? c : null;
        });
        Channel refreshed = new Gson().fromJson(new Gson().toJson(shown), Channel.class);
        refreshed.program_list = new ArrayList<>();
        browse.updateMenuCurrentPrograms(Collections.singletonList(refreshed));
        assertTrue(App.getChannelFromId(1).program_list.isEmpty());
    }

    /** The device model the main screen checks before it previews a selected channel live. */
    public static class NexusPlayer extends App {
        @Override
        public void onCreate() {
            ShadowBuild.setModel("Nexus Player");
            super.onCreate();
        }
    }

    @Test
    @Config(application = NexusPlayer.class)
    public void onNexusPlayerASelectedChannelPlaysInItsCardAndSetsTheBackground() {
        startMain().getDialog().onBackPressed();
        ViewCardMain card = (ViewCardMain) card("Общие", 0).getViewHolder().view;
        ViewPlayerLayout preview = await(() -> find(card.getPlayerContainer(), ViewPlayerLayout.class, null));
        assertTrue(find(preview, ProgressBar.class, null).getProgress() > 0);
        // The programme's picture, which leanback keeps as its own BitmapDrawable; the default is a
        // shape. Picasso hands over its images in timed batches, so the clock moves on meanwhile.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return BackgroundManager.getInstance(browse.getActivity()).getDrawable().getClass().getSimpleName().equals("BitmapDrawable");
        });
    }

    @Test
    public void promoThanksActivatesItAndLiveFollows() {
        FragmentActionDialog promo = startMain();
        find(promo.getView(), Button.class, string(R.string.action_thanks_button)).performClick();

        rows(string(R.string.cabinet_title));
        assertTrue(get(App.nemoApi.actionsAvailable()).isEmpty());
        for (Packages p : get(App.nemoApi.listTarifs())) {
            assertEquals(p.name.equals("Спорт"), p.have);
        }

        // The screen turns off, which stops the activity, and on again: the launcher starts anew.
        mainController.pause().stop();
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        started(ActivityBaseLauncher.class);

        // With no open action left, the next main screen goes straight on to its rows.
        browse = fragment(Robolectric.buildActivity(TVActivityMain.class, new Intent()).setup().get(), TVFragmentMainBrowse.class);
        rows(string(R.string.cabinet_title));
    }
}
