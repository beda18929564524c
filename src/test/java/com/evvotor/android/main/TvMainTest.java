package com.evvotor.android.main;

import android.content.Intent;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.packages.TVActivityPackagesDetail;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.android.search.ActivitySearch;
import com.evvotor.tv.R;

import org.junit.Test;

import java.util.Arrays;

import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 6, jobs 1 and 2: the TV main screen's rows and cards, and its promo dialog.
 */
public class TvMainTest extends TvCase {

    @Test
    public void job1RowsLoadAndCardsOpenDetailPackageOrSearch() {
        Channel city = get(App.nemoApi.getEpg(0, 1, new int[]{1})).get(0);
        get(App.nemoApi.setRecordToProgram(city.program_list.get(1).id));
        startMain().getDialog().onBackPressed();

        String cabinet = App.getContext().getString(R.string.cabinet_title);
        assertEquals(Arrays.asList(App.getContext().getString(R.string.recomended_live),
                App.getContext().getString(R.string.recomended), "Общие", "Кино", "Спорт", "Детям", "Познавательные",
                App.getContext().getString(R.string.recorded), App.getContext().getString(R.string.packages_title),
                cabinet), rows(cabinet));

        card("Общие", 0).itemView.performClick();
        Intent detail = started(TVActivityDetail.class);
        assertEquals(1, detail.getIntExtra("CHANNEL_ID_KEY", 0));
        card("Кино", 0).itemView.performClick();
        started(TVActivityPackagesDetail.class);
        assertEquals("Кино", App.currentPackages.name);
        browse.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        started(ActivitySearch.class);
    }

    @Test
    public void job2PromoThanksActivatesItAndLiveFollows() {
        FragmentActionDialog promo = startMain();
        find(promo.getView(), Button.class, App.getContext().getString(R.string.action_thanks_button)).performClick();

        rows(App.getContext().getString(R.string.cabinet_title));
        assertTrue(get(App.nemoApi.actionsAvailable()).isEmpty());
        for (Packages p : get(App.nemoApi.listTarifs())) {
            assertEquals(p.name.equals("Спорт"), p.have);
        }
    }
}
