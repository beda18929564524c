package com.evvotor.android.player;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotor.android.App;
import com.evvotor.android.StandIn;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.launch.Flow;
import com.evvotor.android.player.channels.FragmentChannels;
import com.evvotor.stub.NemoStubServer;
import com.evvotor.tv.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player as its callers open it, through PresenterPlayerImpl and NemoApi to the stand-in
 * server; ShadowMediaPlayer stands in for the device's player and knows the server's stream URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private NemoStubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        App.appType = App.AppType.PHONE;
        Flow.signIn(UUID.randomUUID() + "@example.com", NemoApi.AUTH_TYPE_EMAIL, "secret1");
        Flow.loadCatalogue();
    }

    /** The stream URL the server gives, made known to the stand-in player. */
    private String stream(String path) {
        String url = server.url() + "stream/" + path;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4 * 3600000, 0));
        return url;
    }

    private static ActivityController<ActivityPlayer> open(boolean live, int channelId, int programId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class)
                .putExtra("IS_CHANNEL_STREAM_EXTRA", live).putExtra("CHANNEL_ID_KEY", channelId);
        if (programId >= 0) {
            intent.putExtra("PROGRAM_ID_KEY", programId);
        }
        return Robolectric.buildActivity(ActivityPlayer.class, intent).setup();
    }

    /** Waits until the activity's MediaPlayer plays url. */
    private static MediaPlayer playing(ActivityPlayer activity, String url) {
        MediaPlayer player = Flow.await(() -> {
            MediaPlayer p = ReflectionHelpers.getField(activity, "mediaPlayer");
            return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED ? p : null;
        });
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        return player;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Program> guide(int channelId, int before) {
        Channel channel = Flow.get(App.nemoApi.getEpg(before, 1, new int[]{channelId})).get(0);
        // As the guide screens do, the programmes go into the cached channel.
        App.getChannelFromId(channelId).program_list = channel.program_list;
        return channel.program_list;
    }

    @Test
    public void liveChannelPlaysAndShowsItsProgrammeUntilItEnds() {
        String url = stream("channel/1.m3u8");
        ActivityPlayer activity = open(true, 1, -1).get();
        playing(activity, url);
        Program current = guide(1, 0).get(0);
        TextView programme = activity.findViewById(R.id.player_program_text_view);
        Flow.await(() -> current.name.equals(programme.getText().toString()));

        programme.setText("");
        idle(current.date_end * 1000 - System.currentTimeMillis() + 1000);
        Flow.await(() -> programme.getText().length() > 0);
    }

    @Test
    public void archiveResumesWhereItStopped() {
        Program past = guide(1, 2).get(0);
        String url = stream("program/" + past.id + ".m3u8");
        ActivityController<ActivityPlayer> first = open(false, 1, past.id);
        playing(first.get(), url);
        idle(60000);
        first.pause().stop().destroy();

        MediaPlayer player = playing(open(false, 1, past.id).get(), url);
        assertTrue(player.getCurrentPosition() >= 60000);
    }

    @Test
    public void channelOverlayPlaysThePickedChannelInstead() {
        String url = stream("channel/1.m3u8");
        ActivityController<ActivityPlayer> controller = open(true, 1, -1);
        ActivityPlayer activity = controller.get();
        playing(activity, url);
        activity.findViewById(R.id.player_root_layout).performClick();
        RecyclerView list = Flow.await(() -> activity.findViewById(R.id.mini_channels_recyclerview));
        // The free channels, listed once however often the overlay resumes.
        controller.pause().resume();
        Flow.await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_view).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        url = stream("channel/2.m3u8");
        playing(Robolectric.buildActivity(ActivityPlayer.class, next).setup().get(), url);
    }

    @Test
    public void programmeGuidePlaysPastFromArchiveAndCurrentLive() {
        App.appType = App.AppType.TV;
        String url = stream("channel/1.m3u8");
        ActivityPlayer activity = open(true, 1, -1).get();
        playing(activity, url);
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        VerticalGridFragment epg = Flow.await(() ->
                (VerticalGridFragment) activity.getFragmentManager().findFragmentById(R.id.player_overlay_container));
        ObjectAdapter programmes = Flow.await(() -> epg.getAdapter().size() == 71 ? epg.getAdapter() : null);

        Program past = (Program) programmes.get(34);
        epg.getOnItemViewClickedListener().onItemClicked(null, past, null, null);
        Intent archive = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(archive.getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", true));
        assertEquals(past.id, archive.getIntExtra("PROGRAM_ID_KEY", -1));

        epg.getOnItemViewClickedListener().onItemClicked(null, programmes.get(35), null, null);
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(live.getBooleanExtra("IS_CHANNEL_STREAM_EXTRA", false));
        assertEquals(1, live.getIntExtra("CHANNEL_ID_KEY", -1));
    }

    @Test
    public void tvChannelListTakesARefreshedChannelWithAnEmptyGuide() {
        App.appType = App.AppType.TV;
        ActivityPlayer activity = open(true, 1, -1).get();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        FragmentChannels channels = Flow.await(() ->
                (FragmentChannels) activity.getFragmentManager().findFragmentById(R.id.player_overlay_container));
        Channel listed = Flow.await(() -> {
            Channel c = App.getChannelFromId(1);
            return c.program_list != null && !c.program_list.isEmpty() ? c : null;
        });
        Channel refreshed = new Gson().fromJson(new Gson().toJson(listed), Channel.class);
        refreshed.program_list = new ArrayList<>();
        channels.updateCurrentPrograms(Collections.singletonList(refreshed));
        assertTrue(App.getChannelFromId(1).program_list.isEmpty());
    }

    @Test
    public void aspectRatioChangesTheFrameAndStaysForTheChannel() {
        String url = stream("channel/1.m3u8");
        ActivityPlayer activity = open(true, 1, -1).get();
        playing(activity, url);
        activity.findViewById(R.id.player_root_layout).performLongClick();
        RecyclerView ratios = activity.findViewById(R.id.settings_aspect_ratio_recyclerView);
        Flow.await(() -> ratios.getAdapter().getItemCount() == 4 && ratios.findViewHolderForAdapterPosition(1) != null);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFrame(activity, 4f / 3f);

        ActivityPlayer again = open(true, 1, -1).get();
        assertFrame(again, 4f / 3f);
    }

    private static void assertFrame(ActivityPlayer activity, float ratio) {
        View frame = activity.findViewById(R.id.player_aspect_ratio_frame);
        idle(100);
        assertEquals(ratio, (float) frame.getWidth() / frame.getHeight(), 0.02f);
    }

    @Test
    public void chosenQualityIsAskedForAndWithoutContentInfoNoneIs() {
        App.getInstance().saveSelectedQuality(UtilsApi.QualityTypes.HIGH);
        String url = stream("channel/1.m3u8?quality=high");
        playing(open(true, 1, -1).get(), url);

        // A channel whose content info the server refuses plays with no quality.
        App.getChannelFromId(1).content_source = "nemo_vod";
        url = stream("channel/1.m3u8");
        playing(open(true, 1, -1).get(), url);
    }

    @Test
    public void refusedStreamShowsTheServerError() {
        ActivityPlayer activity = open(true, 10, -1).get();
        String text = Flow.await(ShadowToast::getTextOfLatestToast);
        assertTrue(text, text.contains("подключите пакет"));
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
    }
}
