/*
 * Exercises each screen the TV main screen opens, building on TvCase's sign-in and catalogue load.
 * Every test first dismisses the promo dialog with Back so the rows load, clicks a card, then uses
 * Flow.open to bring up the activity that click started and Flow.await to poll until asynchronous
 * views or data appear. Assertions check the extras of started intents, shared App state such as
 * currentPackages and the selected quality, and the server's record list fetched through
 * App.nemoApi. Two tests change the setup first: one re-signs in with auth type uid and installs
 * BillingStandIn, the other denies the microphone through a package-manager shadow.
 */
package com.evvotor.android.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;

import com.evvotor.android.App;
import com.evvotor.android.BillingStandIn;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.authentication.add_email.ActivityAddEmailFirst;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.packages.TVActivityPackagesDetail;
import com.evvotor.android.packages.ViewCardPackageChannel;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.android.profile.TVActivityProfile;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.android.recommended.ActivityRecommendedGrid;
import com.evvotor.android.recommended.FragmentRecommendedGrid;
import com.evvotor.android.search.ActivitySearch;
import com.evvotor.android.search.FragmentSearch;
import com.evvotor.android.stream_settings.TVActivityStreamSettings;
import com.evvotor.android.support.TVActivitySupport;
import com.evvotor.tv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.evvotor.android.launch.Flow.await;
import static com.evvotor.android.launch.Flow.click;
import static com.evvotor.android.launch.Flow.find;
import static com.evvotor.android.launch.Flow.get;
import static com.evvotor.android.launch.Flow.open;
import static com.evvotor.android.launch.Flow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the TV main screen opens, each from its card there.
 */
public class TvScreensTest extends TvCase {

    /**
     * The loop runs twice, first for the first featured programme whose channel is available and
     * then for the first whose channel is not; the first must open programme detail carrying that
     * programme's id, the second must open package detail with App.currentPackages set to the
     * package holding that channel.
     */
    @Test
    public void featuredGridOpensDetailOrLockedPackage() {
        startMain().getDialog().onBackPressed();
        card(string(R.string.recomended_live), 0).getViewHolder().view.performClick();
        FragmentRecommendedGrid grid = fragment(open(ActivityRecommendedGrid.class), FragmentRecommendedGrid.class);
        // TvCase cleared App.recomended in signIn, so an entry under this key can only have been
        // put there after the test began.
        List<Program> shown = await(() -> App.recomended.get("Сейчас в эфире"));
        for (boolean available : new boolean[]{true, false}) {
            int i = 0;
            // The scan has no upper bound, so the list must hold at least one programme of each
            // kind; otherwise get(i) throws IndexOutOfBoundsException.
            while (App.isChannelAvailable(shown.get(i).getChannelId()) != available) {
                i++;
            }
            // Selecting the position scrolls the grid so a holder at i gets bound; holder() then
            // polls findViewHolderForAdapterPosition until it returns one.
            grid.setSelectedPosition(i);
            holder(() -> find(grid.getView(), VerticalGridView.class, null), i).getViewHolder().view.performClick();
            if (available) {
                assertEquals(shown.get(i).id, started(TVActivityDetail.class).getIntExtra("PROGRAM_ID_KEY", 0));
            } else {
                started(TVActivityPackagesDetail.class);
                assertEquals(App.findPackageByChannelId(shown.get(i).getChannelId()), App.currentPackages);
            }
        }
    }

    @Test
    public void detailWatchesLiveAndRecordsThenRemovesANextProgramme() {
        startMain().getDialog().onBackPressed();
        card("Общие", 0).getViewHolder().view.performClick();
        // open returns the detail activity the channel card started; its Watch button must start
        // the player with the channel-stream flag set.
        TVActivityDetail live = open(TVActivityDetail.class);
        click(live, string(R.string.watch));
        assertTrue(started(ActivityPlayer.class).getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", false));

        DetailsFragment detail = fragment(live, DetailsFragment.class);
        // Row 2 of the detail's rows fragment holds Program cards, and card 1 of row 1 is the
        // programme recorded and removed below.
        assertTrue(card(detail::getRowsFragment, 2, 0).getItem() instanceof Program);
        ItemBridgeAdapter.ViewHolder nextCard = card(detail::getRowsFragment, 1, 1);
        Program next = (Program) nextCard.getItem();
        // A card of anything but a programme reopens this programme, once.
        detail.getOnItemViewClickedListener().onItemClicked(nextCard.getViewHolder(), "", null, null);
        started(TVActivityDetail.class);
        // Null here means no further activity start is pending beyond the one just checked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        nextCard.getViewHolder().view.performClick();
        // Pressing catch-up on the next programme's detail records it on the server, so the record
        // list from getNpvrPrograms must then contain it.
        click(open(TVActivityDetail.class), string(R.string.catchup));
        TVActivityDetail recording = open(TVActivityDetail.class);
        assertTrue(next.isInRecorded(get(App.nemoApi.getNpvrPrograms()).program_list));
        // Cancelling restarts the detail screen and removes the programme from the server's record
        // list.
        click(recording, string(R.string.cancel_catchup));
        started(TVActivityDetail.class);
        assertFalse(next.isInRecorded(get(App.nemoApi.getNpvrPrograms()).program_list));
    }

    @Test
    public void packageShowsPriceAndChannelsAndAnonymousBuyerIsSentToAddALogin() {
        // Signs in again over TvCase's e-mail user, with a random id, auth type uid and an empty
        // password.
        Flow.signIn(UUID.randomUUID().toString(), "uid", "");
        BillingStandIn.install(RuntimeEnvironment.getApplication());
        startMain().getDialog().onBackPressed();
        // The first card of the packages row is expected to be the package named "Кино", which the
        // click stores in App.currentPackages.
        card(string(R.string.packages_title), 0).getViewHolder().view.performClick();
        TVActivityPackagesDetail shown = open(TVActivityPackagesDetail.class);
        assertEquals("Кино", App.currentPackages.name);
        assertNotNull(await(() -> find(shown.getWindow().getDecorView(), TextView.class, App.currentPackages.description)));
        DetailsFragment detail = fragment(shown, DetailsFragment.class);
        // Row 1, card 2 of the package detail is a ViewCardPackageChannel whose channel name is
        // checked.
        assertEquals("Хит Кино", ((ViewCardPackageChannel) card(detail::getRowsFragment, 1, 2).getViewHolder().view).getChannelNameText());

        // The button label is built as buy_for, then the price 149, then rubles; the value
        // dialogAfter returns for the click must equal the register-to-buy title.
        assertEquals(string(R.string.tv_need_register_to_buy_title), Flow.dialogAfter(() ->
                click(shown, string(R.string.buy_for) + 149 + string(R.string.rubles))));
        // After the refusal, no billing service connection is left bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(ActivityAddEmailFirst.class);
    }

    /** A TV where the user has not granted the app the microphone (Robolectric grants its own package all). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class NoMicrophone extends ShadowApplicationPackageManager {
        /**
         * Only RECORD_AUDIO is reported as denied; every other check goes to the superclass.
         */
        @Implementation
        @Override
        protected int checkPermission(String permission, String packageName) {
            return Manifest.permission.RECORD_AUDIO.equals(permission) ? PackageManager.PERMISSION_DENIED
                    : super.checkPermission(permission, packageName);
        }
    }

    @Test
    @Config(shadows = NoMicrophone.class)
    public void voiceSearchGivesTwoRowsAndAResultOpensItsDetail() {
        startMain().getDialog().onBackPressed();
        browse.getView().findViewById(androidx.leanback.R.id.title_orb).performClick();
        // The search activity is built from the intent the orb click started, so the controller
        // can drive its lifecycle below.
        ActivityController<ActivitySearch> controller = Robolectric.buildActivity(ActivitySearch.class, started(ActivitySearch.class)).setup();
        ActivitySearch search = controller.get();
        FragmentSearch results = fragment(search, FragmentSearch.class);
        // The speech orb starts an activity for result; its intent is read back from the shadow
        // and must carry the speech-recognition action.
        search.findViewById(androidx.leanback.R.id.lb_search_bar_speech_orb).performClick();
        Intent recognise = shadowOf(search).getNextStartedActivityForResult().intent;
        // The recognizer's dialog covers the screen without stopping it.
        controller.pause().resume();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
        // Delivers RESULT_OK with one recognised phrase, the shape a recognizer returns.
        shadowOf(search).receiveResult(recognise, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Новости"))));

        // Exactly two rows are expected, recorded results first and general results second, each
        // header built from the query.
        await(() -> results.getResultsAdapter().size() == 2);
        assertEquals(string(R.string.search_results_recorded, "Новости"),
                ((ListRow) results.getResultsAdapter().get(0)).getHeaderItem().getName());
        assertEquals(string(R.string.search_results, "Новости"),
                ((ListRow) results.getResultsAdapter().get(1)).getHeaderItem().getName());
        // Card 0 of row 0 is the first recorded result; clicking it must open its detail with the
        // programme's id.
        ItemBridgeAdapter.ViewHolder foundCard = card(results::getRowsFragment, 0, 0);
        Program found = (Program) foundCard.getItem();
        assertEquals("Новости", found.name);
        foundCard.getViewHolder().view.performClick();
        assertEquals(found.id, started(TVActivityDetail.class).getIntExtra("PROGRAM_ID_KEY", 0));
    }

    @Test
    public void cabinetOpensProfileSupportAndStoresTheVideoQuality() {
        startMain().getDialog().onBackPressed();
        String cabinet = string(R.string.cabinet_title);
        // Cards 0, 1 and 2 of the cabinet row open profile, support and stream settings in that
        // order.
        card(cabinet, 0).getViewHolder().view.performClick();
        TVActivityProfile profile = open(TVActivityProfile.class);
        // The profile loads the e-mail asynchronously, so the await polls until it equals the
        // login TvCase signed in with.
        await(() -> login.equals(((TextView) profile.findViewById(R.id.settings_email)).getText().toString()));
        // For this e-mail user the phone and user-id sections are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.settings_phone_layout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.settings_user_id_layout).getVisibility());

        card(cabinet, 1).getViewHolder().view.performClick();
        TVActivitySupport support = open(TVActivitySupport.class);
        assertNotNull(find(support.getWindow().getDecorView(), TextView.class, string(R.string.support_email_nemo_tv)));

        card(cabinet, 2).getViewHolder().view.performClick();
        TVActivityStreamSettings settings = open(TVActivityStreamSettings.class);
        GuidedStepFragment step = fragment(settings, GuidedStepFragment.class);
        // The action at adapter position 3 of the guided step must select HIGH quality, store it
        // in App and finish the settings activity.
        await(() -> step.getGuidedActionsStylist().getActionsGridView().findViewHolderForAdapterPosition(3)).itemView.performClick();
        assertEquals(UtilsApi.QualityTypes.HIGH, App.getInstance().getSelectedQuality());
        assertTrue(settings.isFinishing());
    }
}
