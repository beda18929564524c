/*
 * Drives one MediaPlayer through the activity's lifecycle. onResume resumes the presenter and asks
 * it for the stream address, and the presenter answers through playStream, which builds a fresh
 * player that prepares asynchronously and starts in its prepared listener. onPause undoes this in
 * order: it cancels the pending program refresh, pauses the presenter, saves an archive's position
 * while the player is still prepared, closes the watch event and only then releases the player.
 * The SurfaceView callbacks and playStream share surfaceHolder, so whichever of surface and player
 * comes second attaches the display. The aspect-ratio frame is reapplied whenever the saved ratio
 * or the video size changes.
 */
package com.evvotor.android.player;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.errors.EventPlayerError;
import com.evvotor.android.analytics.player.EventArchiveChannelWatch;
import com.evvotor.android.analytics.player.EventBufferingComplete;
import com.evvotor.android.analytics.player.EventBufferingStart;
import com.evvotor.android.analytics.player.EventLiveChannelWatch;
import com.evvotor.android.analytics.player.EventPlayerPaused;
import com.evvotor.android.analytics.player.EventPlayerResumed;
import com.evvotor.android.analytics.player.EventSeeking;
import com.evvotor.android.analytics.settings.EventSettingsAspectChange;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.player.ViewAspectRatioController.AspectRatio;
import com.evvotor.android.player.channels.FragmentChannels;
import com.evvotor.android.player.channels.PhoneFragmentChannels;
import com.evvotor.android.player.epg.FragmentEpg;
import com.evvotor.tv.R;

/**
 * Plays a live channel (IS_CHANNEL_STREAM_EXTRA true) or an archived or recorded program
 * (false, PROGRAM_ID_KEY) with the platform MediaPlayer. The stream address comes from
 * PresenterPlayerImpl and is asked again on every resume; an archive resumes at the position
 * saved on pause. The frame keeps the aspect ratio saved for the channel.
 * TV keys: left opens the channels, right the program guide, menu the aspect ratio, center or
 * play/pause pauses and resumes, rewind and fast forward seek in an archive. Phone: a tap opens
 * the channels, a long tap the aspect ratio.
 */
public class ActivityPlayer extends Activity implements ViewPlayer, ViewAspectRatioController.SaveStreamSettings {

    private static final String IS_CHANNEL_STREAM_EXTRA = "IS_CHANNEL_STREAM_EXTRA";
    private static final String CHANNEL_ID_KEY = "CHANNEL_ID_KEY";
    private static final String PROGRAM_ID_KEY = "PROGRAM_ID_KEY";
    /**
     * Rewind and fast forward move an archive by 30000 ms, that is 30 seconds, per key press.
     */
    private static final int SEEK_STEP_MILLISECONDS = 30000;

    private PresenterPlayer presenter;
    private boolean isChannelStream;
    private int channelId;
    private int programId;
    private Channel currentChannel;

    private MediaPlayer mediaPlayer;
    private String streamUrl;
    /**
     * True from the prepared callback until release or completion; pause, seek and position saving
     * are skipped while it is false, because MediaPlayer throws IllegalStateException for them
     * before preparation.
     */
    private boolean isPrepared;
    /**
     * Whether a start watch event was sent without its stop, so onPause sends the stop only when
     * playback really began.
     */
    private boolean isWatchStarted;
    /**
     * Set when any overlay opens and not cleared in this class, so it is reported in both watch
     * events.
     */
    private boolean isOverlayShown;
    /**
     * Video width over height, 0 until the first size report; used only in full screen mode.
     */
    private float videoAspectRatio;

    private SurfaceHolder surfaceHolder;
    private NemoAspectRatioFrameLayout aspectRatioFrameLayout;
    private TextView programTextView;
    private ViewAspectRatioController aspectRatioController;

    /**
     * Created with the activity on the main thread, so the posted program refreshes run there.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshCurrentProgram = () -> presenter.loadCurrentProgramm(channelId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The TV overlays are leanback fragments, whose cards need the leanback theme.
        if (App.appType == App.AppType.TV) {
            setTheme(R.style.Nemo_TV);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Intent intent = getIntent();
        isChannelStream = intent.getBooleanExtra(IS_CHANNEL_STREAM_EXTRA, false);
        // Both ids are -1 when the extra is absent; a live channel uses only channelId, an archive
        // also programId.
        channelId = intent.getIntExtra(CHANNEL_ID_KEY, -1);
        programId = intent.getIntExtra(PROGRAM_ID_KEY, -1);
        currentChannel = App.getChannelFromId(channelId);

        presenter = new PresenterPlayerImpl(this);

        aspectRatioFrameLayout = findViewById(R.id.player_aspect_ratio_frame);
        programTextView = findViewById(R.id.player_program_text_view);
        SurfaceView surfaceView = findViewById(R.id.player_surface_view);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    // The player stays alive without a display until onPause releases it.
                    mediaPlayer.setDisplay(null);
                }
            }
        });

        aspectRatioController = new ViewAspectRatioController(this, this);
        aspectRatioController.setAnchorView((ViewGroup) findViewById(R.id.player_aspect_ratio_anchor));
        // Applied before any video size is known, so full screen first passes 0 until the size
        // listener reapplies it.
        applyAspectRatio();

        // On TV the keys open the overlays (onKeyDown); a clickable root would take the center key.
        if (App.appType != App.AppType.TV) {
            ViewGroup rootLayout = findViewById(R.id.player_root_layout);
            rootLayout.setOnClickListener(view -> showChannels());
            rootLayout.setOnLongClickListener(view -> {
                showAspectRatioSettings();
                return true;
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumed before the load is asked for; a new address is needed on every resume because
        // onPause released the player.
        presenter.onResume();
        if (isChannelStream) {
            presenter.loadStreamUrlFromChannel(currentChannel);
        } else {
            presenter.loadStreamUrlFromProgramm(App.getProgramFromId(programId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed first, so no refresh reaches the presenter after it is paused.
        handler.removeCallbacks(refreshCurrentProgram);
        presenter.onPause();
        // The position is read before releasePlayer nulls mediaPlayer; isPrepared keeps
        // getCurrentPosition from being called on an unprepared player.
        if (isPrepared && !isChannelStream) {
            App.getInstance().saveProgrammCurrentPosition(App.getProgramFromId(programId), mediaPlayer.getCurrentPosition());
        }
        if (isWatchStarted) {
            // Closes the watch event that the prepared listener opened.
            registerWatchEvent(false);
        }
        releasePlayer();
    }

    @Override
    public void playStream(final String url) {
        // releasePlayer also resets isPrepared, so a new address replaces any earlier player and
        // its prepared state.
        releasePlayer();
        streamUrl = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            isPrepared = true;
            if (!isChannelStream) {
                long position = App.getInstance().getProgramCurrentPosition(App.getProgramFromId(programId));
                // Only a positive saved position seeks: a saved 90000 resumes at 90 s, while the 0
                // saved on completion starts from the beginning.
                if (position > 0) {
                    player.seekTo((int) position);
                }
            }
            player.start();
            // The watch event starts only once playback starts, which also sets isWatchStarted.
            registerWatchEvent(true);
        });
        mediaPlayer.setOnInfoListener((player, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                App.getInstance().registerEvent(new EventBufferingStart());
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                App.getInstance().registerEvent(new EventBufferingComplete());
            }
            // Returning false marks the info as not handled; the listener only records buffering
            // events.
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> {
            // Zero sizes are skipped; for example 1920 by 1080 gives a ratio of about 1.78.
            if (width > 0 && height > 0) {
                videoAspectRatio = (float) width / height;
                applyAspectRatio();
            }
        });
        // Returning true keeps MediaPlayer from calling the completion listener after an error.
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            // what is MediaPlayer's error kind and extra its detail code; both are reported with
            // the stream address.
            showError(what, getString(R.string.player_error), String.valueOf(extra));
            return true;
        });
        // A finished archive starts from the beginning next time.
        mediaPlayer.setOnCompletionListener(player -> {
            isPrepared = false;
            if (!isChannelStream) {
                App.getInstance().saveProgrammCurrentPosition(App.getProgramFromId(programId), 0);
            }
            finish();
        });
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            // setDataSource throws on an address it cannot open; the error is then reported with
            // code 0 and the player stays unprepared.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            App.log(e);
            showError(0, getString(R.string.player_error), e.getMessage());
        }
    }

    /**
     * A live channel shows its program airing now and asks again when it ends; an archive shows
     * its own program.
     */
    @Override
    public void updateCurrentProgramForChannel(Channel channel) {
        if (channel == null) {
            return;
        }
        // Any earlier refresh is removed, so only one is ever pending.
        handler.removeCallbacks(refreshCurrentProgram);
        Program program;
        if (isChannelStream) {
            program = channel.getCurrentProgramm();
            if (program != null) {
                // date_end is in seconds and is scaled to milliseconds: a program ending 120 s
                // from now posts the refresh 120000 ms ahead, and an end already past gives a
                // negative delay, which Handler runs as soon as possible.
                handler.postDelayed(refreshCurrentProgram, program.date_end * 1000 - System.currentTimeMillis());
            }
        } else {
            program = App.getProgramFromId(programId);
        }
        // Falls back to the channel name when no program is known.
        programTextView.setText(program != null ? program.name : channel.name);
    }

    @Override
    public void showChannels() {
        if (App.appType == App.AppType.TV) {
            // TV and phone use different channel lists, both opened at the current channel.
            showOverlay(FragmentChannels.newInstance(channelId), "channels");
        } else {
            showOverlay(PhoneFragmentChannels.newInstance(channelId), "channels");
        }
    }

    /**
     * A live channel opens the guide at the program airing now (-1), an archive at its program.
     */
    @Override
    public void showEpg() {
        showOverlay(FragmentEpg.newInstance(channelId, isChannelStream ? -1 : programId), "epg");
    }

    @Override
    public void showError(String errorText) {
        showError(0, errorText, null);
    }

    private void showError(int code, String message, String data) {
        App.getInstance().registerEvent(new EventPlayerError(code, message, data, streamUrl));
        Utils.showToast(this, message);
    }

    /**
     * The overlay sits on the back stack, so Back (or the overlay's own exit) closes it. Its name
     * goes onto the path; the overlays replace the last four entries when they open a new player.
     */
    private void showOverlay(Fragment fragment, String name) {
        isOverlayShown = true;
        // The path event is sent before the overlay is committed.
        App.currentPath.add(name);
        App.sendChangePathEvent();
        getFragmentManager().beginTransaction()
                .replace(R.id.player_overlay_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Trims the path only when Back will pop an overlay; the empty check keeps remove from
        // failing on an empty list.
        if (getFragmentManager().getBackStackEntryCount() > 0 && !App.currentPath.isEmpty()) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }
        // Pops the overlay, or finishes the activity when none is open.
        super.onBackPressed();
    }

    private void showAspectRatioSettings() {
        aspectRatioController.show(currentChannel);
    }

    @Override
    public void saveSettings(AspectRatio aspectRatio) {
        // Read before saving, so the event carries both the old and the new ratio.
        AspectRatio oldAspectRatio = getAspectRatio();
        // The ratio is stored per channel, so other channels keep their own.
        App.getInstance().saveAspectRatio(channelId, aspectRatio.getId());
        App.getInstance().registerEvent(new EventSettingsAspectChange(oldAspectRatio.toString(), aspectRatio.toString()));
        applyAspectRatio();
    }

    @Override
    public void hideSettingsWithoutSave() {
        // The picker has already hidden itself and the frame keeps its ratio.
    }

    /**
     * Nothing saved means full screen, as the picker preselects. Full screen covers the screen
     * with the video's own ratio; the other ratios fit the frame inside it.
     */
    private AspectRatio getAspectRatio() {
        int aspectRatioId = App.getInstance().getAspectRatioByChannelId(currentChannel);
        for (AspectRatio aspectRatio : AspectRatio.values()) {
            if (aspectRatio.getId() == aspectRatioId) {
                return aspectRatio;
            }
        }
        return AspectRatio.ASPECT_FULLSCREEN;
    }

    private void applyAspectRatio() {
        AspectRatio aspectRatio = getAspectRatio();
        boolean isFullScreen = aspectRatio == AspectRatio.ASPECT_FULLSCREEN;
        aspectRatioFrameLayout.setFullScreen(isFullScreen);
        // A ratio of 0 in full screen means the video size is not yet known.
        aspectRatioFrameLayout.setAspectRatio(isFullScreen ? videoAspectRatio : aspectRatio.getValue());
        aspectRatioFrameLayout.requestLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys act only with no overlay on the back stack and no aspect picker attached; otherwise
        // super handles them, so the open overlay or picker gets them.
        if (App.appType == App.AppType.TV && getFragmentManager().getBackStackEntryCount() == 0
                && aspectRatioController.getParent() == null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    showChannels();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    showEpg();
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    showAspectRatioSettings();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seekBy(-SEEK_STEP_MILLISECONDS);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekBy(SEEK_STEP_MILLISECONDS);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void togglePause() {
        // Keys pressed before preparation are ignored.
        if (!isPrepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            App.getInstance().registerEvent(new EventPlayerPaused());
        } else {
            mediaPlayer.start();
            App.getInstance().registerEvent(new EventPlayerResumed());
        }
    }

    private void seekBy(int stepMilliseconds) {
        // Live streams ignore seeking; only archives move.
        if (!isPrepared || isChannelStream) {
            return;
        }
        // Clamped at 0, so 20000 ms minus the 30000 ms step gives 0, not -10000; forward steps are
        // not clamped to the duration.
        int position = Math.max(0, mediaPlayer.getCurrentPosition() + stepMilliseconds);
        mediaPlayer.seekTo(position);
        App.getInstance().registerEvent(new EventSeeking(position));
    }

    /**
     * start is true when playback begins and false when the player leaves it; overlay tells
     * whether an overlay was opened meanwhile.
     */
    private void registerWatchEvent(boolean start) {
        if (isChannelStream) {
            App.getInstance().registerEvent(new EventLiveChannelWatch(channelId, start, isOverlayShown));
        } else {
            App.getInstance().registerEvent(new EventArchiveChannelWatch(channelId, start, isOverlayShown, programId));
        }
        // Set last, so the stop sent from onPause leaves it false and a later pause sends no
        // second stop.
        isWatchStarted = start;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset even when no player exists, so the guards stay false after any release.
        isPrepared = false;
    }
}
