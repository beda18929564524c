/*
 * Checks the phone main shell (tabs, drawer and category filter), its return to the launcher when
 * restored without categories, and the four TV tabs: now playing, recommended, guide and recorded.
 * Rows are found by the object the adapters tag them with, channels through channel(id) and
 * programmes by their own fields. Programmes and records are also read and written straight
 * through App.nemoApi, so what a screen shows can be compared with the server and the server's
 * state can be changed behind the screen's back.
 */
package com.evvotor.android.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.launch.ActivityPhoneLauncher;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.android.program.PhoneAdapterProgramList;
import com.evvotor.android.program.PhoneFragmentProgramm;
import com.evvotor.tv.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone main shell and its TV tabs, against the stand-in server.
 */
public class PhoneTvTest extends PhoneCase {

    /**
     * The EPG fields requested when a test calls getEpg directly.
     */
    private static final String[] FIELDS = {"description", "tag_list", "channel_id", "duration"};

    /**
     * The instanceof check lets this predicate run over rows tagged with other types without
     * failing.
     */
    private static Predicate<Object> channel(int id) {
        return o -> o instanceof Channel && ((Channel) o).getId() == id;
    }

    @Test
    public void shellHasDrawerTabsAndCategoryFilter() {
        start();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        // Four tabs, the last one for recordings.
        assertEquals(4, tabs.getTabCount());
        assertEquals(main.getString(R.string.title_tab_recorded), tabs.getTabAt(3).getText().toString());
        ExpandableListView menu = main.findViewById(R.id.expandable_list_view);
        // Drawer group 0 has 4 children and group 2 has 5.
        assertEquals(4, menu.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(5, menu.getExpandableListAdapter().getChildrenCount(2));
        ListView categories = filter();
        // The filter lists one entry more than there are categories; entry 2 is "Кино".
        assertEquals(App.categories.size() + 1, categories.getCount());
        categories.performItemClick(null, 2, 0);
        assertEquals("Кино", ((TextView) main.findViewById(R.id.filter_text_title)).getText().toString());

        // Group 1 itself, the packages, hides the tabs and retitles the action bar.
        drawer(1, -1);
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(main.getString(R.string.title_section_packs), main.getSupportActionBar().getTitle());
        // A child of group 0 selects the pager page of the same index and shows the tabs again.
        drawer(0, 2);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void restoredWithoutCategoriesTheShellGoesBackToTheLauncher() {
        // No settle through start() here: this shell only has to exist long enough to save its
        // state.
        ActivityController<PhoneActivityMain> shell = Robolectric.buildActivity(PhoneActivityMain.class).setup();
        Flow.settle();
        // Kept to restore in finally, so a failure here does not leave later tests without
        // categories.
        List<Category> categories = App.categories;
        // As after the process was restored: the cached categories are gone.
        App.categories = null;
        Bundle saved = new Bundle();
        shell.saveInstanceState(saved);
        try {
            // A finished activity goes straight to onDestroy, so only onCreate runs.
            PhoneActivityMain restored = Robolectric.buildActivity(PhoneActivityMain.class).create(saved).get();
            // The restored shell finds no categories and starts the launcher instead.
            started(ActivityPhoneLauncher.class);
            assertTrue(restored.isFinishing());
            // No content view was set, so the drawer layout cannot be found.
            assertNull(restored.findViewById(R.id.drawer_layout));
        } finally {
            App.categories = categories;
        }
    }

    @Test
    public void nowPlayingShowsCurrentProgrammesNarrowsByCategoryAndOpensPlayerOrPackage() {
        start();
        // tab(0) shows now playing; channel 1 is the free channel whose current programme is
        // checked.
        PhoneFragmentNowPlaying now = tab(0);
        View free = row(now.gridView, channel(1));
        Program current = ((Channel) free.getTag()).getCurrentProgramm();
        assertEquals(current.name, ((TextView) free.findViewById(R.id.phone_recycler_item_title)).getText().toString());
        ProgressBar progress = free.findViewById(R.id.phone_recycler_item_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        long elapsed = System.currentTimeMillis() / 1000 - current.date_start;
        // Progress is elapsed time per mille of the programme: 15 minutes into a 30-minute
        // programme gives 900 * 1000 / 1800 = 500, allowed to be off by 5.
        assertEquals(elapsed * 1000 / (current.date_end - current.date_start), progress.getProgress(), 5);
        free.performClick();
        // A free channel plays live, with the channel and its current programme in the extras.
        Intent player = started(ActivityPlayer.class);
        assertTrue(player.getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", false));
        assertEquals(1, player.getIntExtra("CHANNEL_ID_KEY", 0));
        assertEquals(current.id, player.getIntExtra("PROGRAM_ID_KEY", 0));

        // Filter entry 2 keeps the 3 channels of "Кино".
        filter().performItemClick(null, 2, 0);
        await(() -> now.gridView.getAdapter().getItemCount() == 3);
        View locked = row(now.gridView, channel(10));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_image).getVisibility());
        // Channel 10 is locked, so a click opens the detail of "Кино" rather than the player.
        locked.performClick();
        started(PhoneActivityPackageDetail.class);
        assertEquals("Кино", App.currentPackages.name);

        // "Спорт" (menu index 3) has no more channels than its index.
        filter().performItemClick(null, 3, 0);
        await(() -> now.gridView.getAdapter().getItemCount() == 2);
        row(now.gridView, channel(20));
        row(now.gridView, channel(21));
        // Once the narrowed list shows, the loading layout is hidden.
        assertEquals(View.GONE, now.progressBarLayout.getVisibility());
    }

    @Test
    public void recommendedLoadsEachFeaturedRequestAndTheFilterShowsOne() {
        start();
        // page(1) reaches the fragment without showing its tab.
        PhoneFragmentRecommended recommended = page(1);
        // The requests load one after another; the last one's programmes are shown last.
        await(() -> recommended.items != null && !recommended.items.isEmpty()
                && ((Program) recommended.items.get(0)).getTagList().toString().contains("Познавательное"));
        tab(1);
        ListView featured = filter();
        // Entry 1 of the featured filter is "Для детей"; choosing it keeps only programmes on
        // channels 30 and 31.
        assertEquals("Для детей", featured.getItemAtPosition(1));
        featured.performItemClick(null, 1, 0);
        for (Object item : recommended.items) {
            int channel = ((Program) item).getChannelId();
            assertTrue(channel == 30 || channel == 31);
        }
        // A programme of a channel the user lacks opens the detail of its package, "Детский".
        row(recommended.gridView, o -> true).performClick();
        started(PhoneActivityPackageDetail.class);
        assertEquals("Детский", App.currentPackages.name);

        // Chosen before the featured list arrives, the second entry loads first and the others
        // follow; the reload replaces the programmes kept for lookups.
        int kept = App.recomended.get(main.getString(R.string.recomended)).size();
        // A second fragment asked for category 1 before its featured list has loaded.
        PhoneFragmentRecommended early = PhoneFragmentRecommended.newInstance();
        early.setCategory(1);
        main.getSupportFragmentManager().beginTransaction().add(R.id.container, early).commitNow();
        Flow.settle();
        // Switching back to category 0 after the loads settle shows programmes tagged "Кино"
        // first.
        early.setCategory(0);
        early.updateItems();
        assertTrue(((Program) early.items.get(0)).getTagList().toString().contains("Кино"));
        assertEquals(kept, App.recomended.get(main.getString(R.string.recomended)).size());
    }

    @Test
    public void guideRecordsAFutureProgrammeAndRemovesItsRecord() {
        start();
        // tab(2) is the programme guide.
        PhoneFragmentProgramm guide = tab(2);
        View view = guide.getView();
        RecyclerView programmes = view.findViewById(R.id.phone_program_recyclerview);
        View future = row(programmes, o -> o instanceof Program && ((Program) o).isAvailableForRecording());
        Program programme = (Program) future.getTag();
        // The record button depends on the adapter's recorded list, so this waits for it before
        // the click.
        await(() -> ((PhoneAdapterProgramList) programmes.getAdapter()).getRecordedProgramList() != null);
        future.performClick();
        View record = view.findViewById(R.id.phone_program_add_to_record_button);
        await(() -> record.getVisibility() == View.VISIBLE);
        assertEquals(programme.name, ((TextView) view.findViewById(R.id.phone_programm_title_text)).getText().toString());

        record.performClick();
        // The programme is marked recording on the click, before the screen swaps the buttons.
        assertTrue(programme.isRecording());
        View remove = view.findViewById(R.id.phone_program_remove_from_record_button);
        await(() -> remove.getVisibility() == View.VISIBLE && record.getVisibility() == View.GONE);
        // The server's recording list now starts with this programme.
        assertEquals(programme.id, get(App.nemoApi.getNpvrPrograms()).program_list.get(0).id);

        // Choosing the channel again reloads its programmes with the server's records marked.
        Object before = programmes.getAdapter();
        row(view.findViewById(R.id.phone_channel_recyclerview), channel(1)).performClick();
        await(() -> programmes.getAdapter() != before
                && ((PhoneAdapterProgramList) programmes.getAdapter()).getRecordedProgramList() != null);
        View marked = row(programmes, o -> o instanceof Program && ((Program) o).id == programme.id);
        ImageView mark = marked.findViewById(R.id.phone_programm_second_icon);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The future programme carries the future-record icon, identified by its resource id.
        assertEquals(R.mipmap.program_future_record, shadowOf(mark.getDrawable()).getCreatedFromResId());

        marked.performClick();
        await(() -> remove.getVisibility() == View.VISIBLE);
        remove.performClick();
        await(() -> record.getVisibility() == View.VISIBLE && remove.getVisibility() == View.GONE);
        // Removing the record also empties the server's list.
        assertTrue(get(App.nemoApi.getNpvrPrograms()).program_list.isEmpty());

        // Recorded meanwhile on another device, the programme is refused here; the button comes back.
        get(App.nemoApi.setRecordToProgram(programme.id));
        record.performClick();
        await(record::isEnabled);
        // A late answer for another channel leaves the chosen channel's programmes alone.
        Channel other = get(App.nemoApi.getEpg(0, 1, new int[]{2}, FIELDS)).get(0);
        guide.updateProgramListForChannel(other);
        // The chosen channel keeps its own programme list and is not given the other channel's.
        assertNotSame(other.program_list, App.getChannelFromId(1).program_list);
    }

    @Test
    public void guidePlaysLiveOrArchiveAndSendsALockedChannelToItsPackage() {
        start();
        View view = ((PhoneFragmentProgramm) tab(2)).getView();
        RecyclerView programmes = view.findViewById(R.id.phone_program_recyclerview);
        View play = view.findViewById(R.id.phone_program_play_button);

        // The programme now streaming plays live.
        View current = row(programmes, o -> o instanceof Program && ((Program) o).is_streaming);
        String live = ((Program) current.getTag()).name;
        current.performClick();
        await(() -> view.findViewById(R.id.program_info_layout).getVisibility() == View.VISIBLE);
        play.performClick();
        assertTrue(started(ActivityPlayer.class).getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", false));

        // A programme that has ended, other than the live one, plays from the archive.
        View before = row(programmes, o -> o instanceof Program && Utils.isEpgInPast(((Program) o).date_end)
                && !((Program) o).name.equals(live));
        Program past = (Program) before.getTag();
        before.performClick();
        // An ended programme cannot be recorded, so the record button is gone once its title
        // shows.
        await(() -> view.findViewById(R.id.phone_program_add_to_record_button).getVisibility() == View.GONE
                && ((TextView) view.findViewById(R.id.phone_programm_title_text)).getText().toString().equals(past.name));
        play.performClick();
        Intent archive = started(ActivityPlayer.class);
        assertFalse(archive.getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", true));
        assertEquals(past.id, archive.getIntExtra("PROGRAM_ID_KEY", 0));

        row(view.findViewById(R.id.phone_channel_recyclerview), channel(10)).performClick();
        // On locked channel 10 there is no play button, only the add-package button that opens
        // "Кино".
        assertEquals(View.GONE, play.getVisibility());
        view.findViewById(R.id.phone_program_add_pack_button).performClick();
        started(PhoneActivityPackageDetail.class);
        assertEquals("Кино", App.currentPackages.name);
    }

    @Test
    public void recordedSelectsAllAndDeletesOnTheServer() {
        // Two programmes from channel 1's guide recorded through the API, so the recorded tab
        // opens with 2 cards.
        List<Program> guide = get(App.nemoApi.getEpg(0, 3, new int[]{1}, FIELDS)).get(0).program_list;
        get(App.nemoApi.setRecordToProgram(guide.get(2).id));
        get(App.nemoApi.setRecordToProgram(guide.get(3).id));
        start();
        PhoneFragmentRecorded recorded = tab(3);
        View card = row(recorded.gridView, o -> true);
        assertEquals(2, recorded.gridView.getAdapter().getItemCount());
        card.performClick();
        // A recording not yet shown cannot play and raises a toast instead.
        assertEquals(main.getString(R.string.program_has_not_been_recorded_yet), ShadowToast.getTextOfLatestToast());

        // A long click enters edit mode, where taps select.
        card.performLongClick();
        recorded.getView().findViewById(R.id.phone_selected_all_image).performClick();
        // After select-all, one tap unselects the pressed card.
        card.performClick();
        assertEquals(1, recorded.adapter.getSelectedItems().size());
        // Back out of edit mode and in again: select-all selects all.
        shadowOf(main).clickMenuItem(android.R.id.home);
        shadowOf(main).clickMenuItem(R.id.action_edit_records);
        recorded.getView().findViewById(R.id.phone_selected_all_image).performClick();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete_records).isVisible());
        assertTrue(recorded.adapter.getSelectedItems().containsAll(recorded.items));
        // Delete removes the selected recordings on the server, after which the tab shows its
        // empty layout.
        shadowOf(main).clickMenuItem(R.id.action_delete_records);
        await(() -> recorded.getView().findViewById(R.id.main_empty_layout).getVisibility() == View.VISIBLE);
        assertTrue(get(App.nemoApi.getNpvrPrograms()).program_list.isEmpty());
    }

    @Test
    public void recordedPlaysOnlyWhatHasBeenShown() {
        start();
        PhoneFragmentRecorded recorded = tab(3);
        // A new user has no recordings, so the tab starts empty.
        await(() -> recorded.getView().findViewById(R.id.main_empty_layout).getVisibility() == View.VISIBLE);
        // The stand-in records future programmes only; the guide's past and future ones stand in
        // for a list holding both.
        List<Program> guide = get(App.nemoApi.getEpg(1, 1, new int[]{1}, FIELDS)).get(0).program_list;
        // A copy of the guide's list is handed in, so the guide list itself stays as fetched while
        // the rows point at the same programmes.
        recorded.updateProgramList(new ArrayList<>(guide));

        // Programme 2 of the list has not been shown yet, so it raises the toast.
        row(recorded.gridView, o -> o == guide.get(2)).performClick();
        assertEquals(main.getString(R.string.program_has_not_been_recorded_yet), ShadowToast.getTextOfLatestToast());
        // Programme 0 has been shown and plays from the archive with its id.
        row(recorded.gridView, o -> o == guide.get(0)).performClick();
        Intent player = started(ActivityPlayer.class);
        assertFalse(player.getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", true));
        assertEquals(guide.get(0).id, player.getIntExtra("PROGRAM_ID_KEY", 0));
    }
}
