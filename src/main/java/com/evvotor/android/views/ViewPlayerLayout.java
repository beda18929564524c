package com.evvotor.android.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;

import java.util.Calendar;

/**
 * Live mini preview inside a channel card of the TV browse screen. It plays a stream with the
 * platform MediaPlayer on a SurfaceView, shows the current programme's progress at the bottom, and
 * while attached asks its listener every CHECK_PERIOD ms to check the channel's programme. The
 * player is released when the view leaves the window.
 */
public class ViewPlayerLayout extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "ViewPlayerLayout";
    /**
     * Shorter than the 1000 ms before a programme's end in which the listener asks for the next
     * programme, so at least one check lands in that window.
     */
    private static final int CHECK_PERIOD = 500;

    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    private Channel channel;
    private UploadCurrentProgramListener uploadCurrentProgramListener;
    private Handler handler = new Handler();

    private Runnable checkProgram = new Runnable() {
        @Override
        public void run() {
            if (uploadCurrentProgramListener != null) {
                uploadCurrentProgramListener.upload(channel);
            }
            handler.postDelayed(this, CHECK_PERIOD);
        }
    };

    public interface UploadCurrentProgramListener {
        void upload(Channel channel);
    }

    public ViewPlayerLayout(Activity activity) {
        super(activity);
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is kept in thousandths of the programme's run, as on the phone cards.
        progressBar.setMax(1000);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Plays the stream, replacing any stream already playing. A stream that cannot be opened
     * leaves the preview without video.
     */
    public void playStream(String url) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            App.log(TAG, e);
            releasePlayer();
        }
    }

    /**
     * Keeps the channel handed to the listener and shows its current programme's progress.
     */
    public void updateCurrentProgramForChannel(Channel channel) {
        this.channel = channel;
        if (channel != null && channel.getCurrentProgramm() != null) {
            setLiveProgress(channel.getCurrentProgramm());
        }
    }

    /**
     * date_start and date_end are in seconds. For example, 30 minutes into a 60-minute programme
     * gives 500.
     */
    public void setLiveProgress(Program program) {
        long position = Calendar.getInstance().getTimeInMillis() - program.date_start * 1000L;
        long duration = (program.date_end - program.date_start) * 1000L;
        if (duration > 0) {
            progressBar.setProgress((int) (position * 1000L / duration));
        }
    }

    public void setUploadCurrentProgramListener(UploadCurrentProgramListener listener) {
        uploadCurrentProgramListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(checkProgram, CHECK_PERIOD);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The card removes the preview when it loses selection: stop checking and playing.
        handler.removeCallbacks(checkProgram);
        releasePlayer();
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
