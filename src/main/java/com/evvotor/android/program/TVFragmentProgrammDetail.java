/*
 * Shows the TV detail screen for one program of a channel: a details row with actions at the top,
 * then a row of current and upcoming programs and a row of finished ones. The channel and program
 * are looked up through App from ids in the fragment arguments. onCreate builds the adapter and
 * asks the presenter for the recorded list, which comes back through setupDetailsProgram to build
 * the details row. Each onResume asks for the channel schedule, which comes back through
 * updateProgramListForChannel to fill the two list rows. Watch actions start the player and finish
 * this activity, while record actions go to the presenter, whose success callbacks reopen the
 * detail screen.
 */
package com.evvotor.android.program;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TVFragmentProgrammDetail extends DetailsFragment implements ViewProgram {
    private static final String TAG = "DetailsFragment";
    /**
     * Action ids double as keys in the SparseArrayObjectAdapter, so actions appear in id order and
     * each id holds at most one action, which is why the remove and cancel buttons share one id.
     */
    private static final int ACTION_WATCH_PROGRAMM_STREAM = 1;
    private static final int ACTION_WATCH_CHANNEL_STREAM = 2;
    private static final int ACTION_ADD_TO_RECORDED = 3;
    private static final int ACTION_REMOVE_FROM_RECORD = 4;

    public static final String CHANNEL_ID_ARG = "CHANNEL_ID_ARG";
    public static final String PROGRAM_ID_KEY = "PROGRAM_ID_KEY";
    private Channel channel;
    private Program selectProgramItem;

    private Picasso picasso;
    private ArrayObjectAdapter mAdapter;
    private ClassPresenterSelector mPresenterSelector;
    private DetailsOverviewRow row;

    private BackgroundManager mBackgroundManager;
    /**
     * Screen width over height, e.g. 1920 / 1080 ≈ 1.78; it stays 1.0 when the display reports a
     * height of 0, avoiding a division by zero.
     */
    private double aspectRatio = 1.0;

    private PresenterProgram presenter;

    public static final String SHOW_BGR = "SHOW_BGR";
    /**
     * Stays false when the fragment has no arguments; newInstance without the flag passes true.
     */
    private boolean showBgr = false;

    public static TVFragmentProgrammDetail newInstance(int channelId, int programId) {
        return newInstance(channelId, programId, true);
    }

    public static TVFragmentProgrammDetail newInstance(int channelId, int programId, boolean showBgr) {
        TVFragmentProgrammDetail f = new TVFragmentProgrammDetail();

        Bundle args = new Bundle();
        args.putInt(CHANNEL_ID_ARG, channelId);
        args.putInt(PROGRAM_ID_KEY, programId);
        args.putBoolean(SHOW_BGR, showBgr);
        f.setArguments(args);
        return f;
    }

    /**
     * With no program but a known channel, the screen hands off to the live channel player and
     * finishes its activity; in that case, and when both lookups fail, presenter stays null, which
     * onResume takes as the cue to finish. setupAdapter has to run before the presenter is asked
     * for data, since the presenter's callbacks write into mAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int channelArg = getArguments().getInt(CHANNEL_ID_ARG);
            this.channel = App.getChannelFromId(channelArg);
            int programArg = getArguments().getInt(PROGRAM_ID_KEY);
            this.selectProgramItem = App.getProgramFromId(programArg);
            // A missing key reads as false, so the background is then left alone.
            this.showBgr = getArguments().getBoolean(TVFragmentProgrammDetail.SHOW_BGR);
        } else {
            this.channel = null;
            this.selectProgramItem = null;
        }

        App.log(TAG, "selectProgramItem not null");
        if (selectProgramItem == null) {
            if (channel != null) {
                App.log(TAG, "selectProgramItem null");

                Intent playerIntent = new Intent(getActivity(), ActivityPlayer.class);
                // Live playback of the whole channel, with no program id attached.
                playerIntent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
                playerIntent.putExtra("CHANNEL_ID_KEY", channel.getId());
                App.currentPath.add("player");
                App.sendChangePathEvent();
                getActivity().startActivity(playerIntent);
                getActivity().finish();
            }
        } else {
            App.log(TAG, "selectProgramItem not null");
            presenter = new PresenterProgramImpl(this);

            // The aspect ratio is only computed on the path that shows details.
            final DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
            if (displayMetrics.heightPixels != 0) {
                aspectRatio = (double) displayMetrics.widthPixels / displayMetrics.heightPixels;
            }

            picasso = App.getPicasso().with(getActivity());

            prepareBackgroundManager();


            setupAdapter();
            presenter.loadRecoredList();
            setupDetailsOverviewRowPresenter();
            setOnItemViewClickedListener(new ItemViewClickedListener());
        }
    }

    @Override
    public void onStop() {
        // mBackgroundManager is only created on the program path, hence the null check before
        // releasing it.
        if (mBackgroundManager != null) this.mBackgroundManager.release();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
            // The schedule is reloaded on every resume; updateProgramListForChannel replaces the
            // list rows instead of adding more.
            if (channel!=null)
                presenter.loadProgrammList(channel);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Attaching to the activity window is what lets later setDrawable and setBitmap calls show
     * behind the rows.
     */
    private void prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
    }

    /** Held here like bgrTarget, since Picasso holds targets only weakly. */
    private Target rowTarget;

    /**
     * For the details image, a card drawable that App kept from the previous screen wins, so the
     * image appears without a second load; otherwise uri is loaded into the row, and a failed load
     * leaves no image. The window background is only touched when showBgr is set, preferring App's
     * shared drawable and otherwise loading the same uri through bgrTarget.
     */
    protected void updateBackground(String uri) {
        if (App.getSelectedProgramIconDrawable() == null) {
            // Assigning the target to rowTarget keeps a strong reference for as long as the load
            // runs.
            picasso.with(getActivity()).load(uri).into(rowTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    row.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    row.setImageDrawable(null);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            });
        } else {
            row.setImageDrawable(App.getSelectedProgramIconDrawable());
        }


        if (showBgr) {
            if (App.getBackgroundDrawable() != null) {
                mBackgroundManager.setDrawable(App.getBackgroundDrawable());
            } else {
                picasso.with(getActivity()).load(uri).into(bgrTarget);
            }

        }
    }


    /**
     * Rows are added later, and the presenter for each row class is registered on
     * mPresenterSelector as the rows are built.
     */
    private void setupAdapter() {
        mPresenterSelector = new ClassPresenterSelector();
        mAdapter = new ArrayObjectAdapter(mPresenterSelector);
        setAdapter(mAdapter);
    }


    @Override
    public void setupDetailsProgram(List<Program> recordedList) {
        // The row starts with the default artwork, which updateBackground replaces when the
        // program has a logo.
        row = new DetailsOverviewRow(selectProgramItem);
        row.setImageDrawable(getResources().getDrawable(R.drawable.tv_main_default_back));
        SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter();
        long start = selectProgramItem.date_start;
        long end = selectProgramItem.date_end;

        // A program found in the recorded list gets one button under ACTION_REMOVE_FROM_RECORD,
        // labelled remove when already recorded and cancel while still recording.
        boolean isInRecordedCreated  = selectProgramItem.isInRecorded(recordedList);

        if (isInRecordedCreated){
            if(selectProgramItem.isRecorded()){
                adapter.set(ACTION_REMOVE_FROM_RECORD, new Action(ACTION_REMOVE_FROM_RECORD, getString(R.string.remove_catchup)));
            }else if(selectProgramItem.isRecording()){
                adapter.set(ACTION_REMOVE_FROM_RECORD, new Action(ACTION_REMOVE_FROM_RECORD, getString(R.string.cancel_catchup)));
            }
        }

        // && binds tighter than ||, so this reads (ended and the channel has automatic catchup) or
        // already recorded; e.g. a finished, unrecorded program on a channel without automatic
        // catchup falls through to the tests below.
        if (Utils.isEpgInPast(end) && channel.isAUTOCatchupType() || selectProgramItem.isRecorded() ) {

            if (App.isChannelAvailable(selectProgramItem.getChannelId()))
                adapter.set(ACTION_WATCH_PROGRAMM_STREAM, new Action(ACTION_WATCH_PROGRAMM_STREAM, getString(R.string.watch)));
        } else if (Utils.isCurrentEpg(start, end)) {

            // A program on air now plays the channel stream, not the program stream.
            if (App.isChannelAvailable(selectProgramItem.getChannelId()))
                adapter.set(ACTION_WATCH_CHANNEL_STREAM, new Action(ACTION_WATCH_CHANNEL_STREAM, getString(R.string.watch)));
        } else {
            // A future program open for recording gets the record button; a program still marked
            // recording whose end has passed gets a watch button for its own stream. Every watch
            // button is added only when App reports the channel as available.
            if (selectProgramItem.isAvailableForRecording() && !Utils.isEpgInPast(end)){
                adapter.set(ACTION_ADD_TO_RECORDED, new Action(ACTION_ADD_TO_RECORDED, getString(R.string.catchup)));
            }else if (selectProgramItem.isRecording() && Utils.isEpgInPast(end)) {
                if (App.isChannelAvailable(selectProgramItem.getChannelId()))
                    adapter.set(ACTION_WATCH_PROGRAMM_STREAM, new Action(ACTION_WATCH_PROGRAMM_STREAM, getString(R.string.watch)));
            }
        }

        row.setActionsAdapter(adapter);

        // The details row sits at index 0, and the two schedule rows follow at indices 1 and 2.
        mAdapter.add(0, row);

        // Without a logo the default artwork stays and the background is left unchanged.
        if (selectProgramItem.logo_list != null && selectProgramItem.logo_list.logo != null)
            updateBackground(selectProgramItem.logo_list.logo);
    }

    private void setupDetailsOverviewRowPresenter() {
        DetailsOverviewRowPresenter detailsPresenter =
                new DetailsOverviewRowPresenter(new PresenterDetailsDescription());
        detailsPresenter.setBackgroundColor(getResources().getColor(R.color.main_dark_blue));
        detailsPresenter.setStyleLarge(true);
        // The same transition name is used by selectProgramm's scene transition, so the tapped
        // card image animates into the details image.
        detailsPresenter.setSharedElementEnterTransition(getActivity(), "SHARED_ELEMENT_VIEW");


        detailsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                // Both watch actions record a button event, push "player" onto App.currentPath and
                // send the path event before leaving; IS_CHANNEL_STREAM_EXTRA tells the player to
                // play the live channel (true) or this program (false).
                if (action.getId() == ACTION_WATCH_CHANNEL_STREAM && channel != null) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.DETAIL_WATCH_CONTENT.toString()));
                    Intent intent = new Intent(getActivity(), ActivityPlayer.class);
                    intent.putExtra("CHANNEL_ID_KEY", channel.getId());
                    intent.putExtra(PROGRAM_ID_KEY, selectProgramItem.id);
                    intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);


                    App.currentPath.add("player");
                    App.sendChangePathEvent();

                    getActivity().startActivity(intent);
                    getActivity().finish();

                } else if (action.getId() == ACTION_WATCH_PROGRAMM_STREAM && selectProgramItem != null) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.DETAIL_WATCH_CONTENT.toString()));
                    Intent intent = new Intent(getActivity(), ActivityPlayer.class);
                    intent.putExtra("IS_CHANNEL_STREAM_EXTRA", false);
                    intent.putExtra("CHANNEL_ID_KEY", channel.getId());
                    intent.putExtra(PROGRAM_ID_KEY, selectProgramItem.id);

                    App.currentPath.add("player");
                    App.sendChangePathEvent();

                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else if (action.getId() == ACTION_ADD_TO_RECORDED && selectProgramItem != null) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.DETAIL_SET_TO_RECORD.toString()));
                    // The outcome comes back through addToRecordSuccess or showError.
                    presenter.addToRecord(selectProgramItem.id);

                }else if (action.getId() == ACTION_REMOVE_FROM_RECORD && selectProgramItem != null) {
                    App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.DETAIL_UNSET_FROM_RECORD.toString()));
                    presenter.removeFromRecord(selectProgramItem.id);

                }
            }
        });


        mPresenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);
    }

    // Current and upcoming programs go to the first row, finished ones to the second
    private void setupMovieListRow(List<Program> programs) {

        List<Program> listToday = new ArrayList<>();
        List<Program> listPast = new ArrayList<>();
        Calendar calendarCurrent = Calendar.getInstance();
        int currrentNumDay = calendarCurrent.get(Calendar.DAY_OF_YEAR);

        Calendar tomorrowCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so the year rolls over: on day 365 of a non-leap year,
        // setting 366 gives day 1, so tomorrowNumDay is 1.
        tomorrowCalendar.set(Calendar.DAY_OF_YEAR, calendarCurrent.get(Calendar.DAY_OF_YEAR) + 1);
        int tomorrowNumDay = tomorrowCalendar.get(Calendar.DAY_OF_YEAR);

        Calendar yestardayCalendar = Calendar.getInstance();
        yestardayCalendar.set(Calendar.DAY_OF_YEAR, calendarCurrent.get(Calendar.DAY_OF_YEAR) - 1);
        int yestardayNumDay = yestardayCalendar.get(Calendar.DAY_OF_YEAR);

        for (Program program : programs) {
            Calendar calendarDateStart = Calendar.getInstance();
            // Start times are in seconds.
            calendarDateStart.setTimeInMillis(program.date_start * 1000);
            int startNumDay = calendarDateStart.get(Calendar.DAY_OF_YEAR);

            // Among today's programs, one that has started goes to the first row only while it is
            // still running, and one that has not started goes there too. E.g. at 14:00, a
            // 13:00–15:00 program goes to the first row and a 10:00–11:00 program to the past row.
            if (startNumDay == currrentNumDay) {

                if (calendarDateStart.before(calendarCurrent)) {

                    Calendar calendarDateEnd = Calendar.getInstance();
                    calendarDateEnd.setTimeInMillis(program.date_end * 1000);

                    if (calendarCurrent.before(calendarDateEnd)) {
                        listToday.add(program);
                    } else {
                        listPast.add(program);
                    }
                } else {
                    listToday.add(program);
                }

            } else if (startNumDay == yestardayNumDay) {
                listPast.add(program);
            } else if (startNumDay == tomorrowNumDay) {
                listToday.add(program);
            }

        }

        ArrayObjectAdapter listTomorrowRowAdapter = new ArrayObjectAdapter(new PresenterCardProgram());
        for (Program program : listToday) {
            listTomorrowRowAdapter.add(program);
        }

        String headerTommorowTitle = getActivity().getString(R.string.programm_next_title);
        // Header ids 0 and 1 keep the upcoming row first and the past row second.
        HeaderItem header = new HeaderItem(0, headerTommorowTitle);
        mAdapter.add(new ListRow(header, listTomorrowRowAdapter));

        ArrayObjectAdapter listYestardayAdapter = new ArrayObjectAdapter(new PresenterCardProgram());

        // Reverses the input order, so a schedule given in start order shows the latest finished
        // program first.
        Collections.reverse(listPast);

        for (Program program : listPast) {
            listYestardayAdapter.add(program);
        }


        String headerPrevTitle = getActivity().getString(R.string.programm_prev_title);
        HeaderItem headerPrev = new HeaderItem(1, headerPrevTitle);
        mAdapter.add(new ListRow(headerPrev, listYestardayAdapter));

    }

    private void setupMovieListRowPresenter() {
        mPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
    }

    @Override
    public void selectProgramm(Program program, ImageView imageView) {
        App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.DETAIL_SELECT_PROGRAM.toString()));
        if (program != null) {
            Intent intent = new Intent(getActivity(), TVActivityDetail.class);
            intent.putExtra("CHANNEL_ID_KEY", channel.getId());
            intent.putExtra(PROGRAM_ID_KEY, program.id);

            // Replaces the last path segment with the new program id, so moving from program to
            // program keeps the path at the same depth; an empty path is left unchanged.
            if (App.currentPath.size() > 0) {
                App.currentPath.remove(App.currentPath.size() - 1);
                App.currentPath.add(String.valueOf(program.id));
                App.sendChangePathEvent();
            }



            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(),
                    imageView,
                    "SHARED_ELEMENT_VIEW").toBundle();

            // Hands the card image to the next detail screen, whose updateBackground shows it
            // instead of loading it. Clearing the shared background makes that screen load its
            // own.
            App.setSelectedProgramIconDrawable(imageView.getDrawable());
            App.setBackgroundDrawable(null);


            getActivity().startActivity(intent, bundle);
            getActivity().finish();
        }
    }

    @Override
    public void updateProgramListForChannel(Channel _channel) {
        if (_channel != null) {
            // A new ArrayList is built so later changes to the list of the passed channel do not
            // reach this channel's list.
            this.channel.program_list = new ArrayList<>(_channel.program_list);
        } else {
            getActivity().finish();
        }

        List<Program> programList = channel.program_list;
        if (programList == null || programList.isEmpty()) {
            getActivity().finish();
        }
        if (programList != null) {
            // Without a chosen program, the one on air now becomes the selection.
            if (selectProgramItem == null) {
                selectProgramItem = getCurrentProgramm(programList);
            }

            // Removes the two schedule rows at indices 1 and 2 so each reload replaces them,
            // leaving the details row at index 0 in place.
            mAdapter.removeItems(1, 2);
            setupMovieListRow(programList);
            setupMovieListRowPresenter();
        }
    }

    /**
     * Times are in seconds, and both bounds are strict: at 1000, a 900–1100 program matches but
     * one starting at 1000 does not. When several match, the last one in list order wins, and with
     * no match the first program is used. An empty list gives null.
     */
    private Program getCurrentProgramm(List<Program> programList) {
        Program currentProgramm = null;
        Calendar rightNow = Calendar.getInstance();
        long currentTimeStamp = rightNow.getTimeInMillis() / 1000;

        if (!programList.isEmpty()) {
            for (Program program : programList) {
                if (program.date_start < currentTimeStamp && program.date_end > currentTimeStamp) {
                    currentProgramm = program;
                }
            }
            if (currentProgramm == null) {
                currentProgramm = programList.get(0);
            }
        }

        return currentProgramm;
    }

    @Override
    public void showError(String error) {
        // The callback can arrive after the fragment has left its activity, so it only reports and
        // finishes while an activity is attached.
        if (getActivity() != null) {
            Utils.showToast(getActivity(), error);
            getActivity().finish();
        }
    }

    @Override
    public void addToRecordSuccess(SuccessfulAnswerWithTime result) {
        // The toast text is built from the server answer by Utils.getRestOfTime.
        Utils.showToast(this.getActivity().getApplication(), Utils.getRestOfTime(result));
        Intent intent = new Intent(getActivity(), TVActivityDetail.class);
        // Updates the cached program that App returns by id, so the reopened detail screen builds
        // its buttons from the RECORDING status.
        App.getProgramFromId(selectProgramItem.id).setRecordStatus(Program.StatusRecorded.RECORDING);
        intent.putExtra(PROGRAM_ID_KEY, selectProgramItem.id);
        intent.putExtra("CHANNEL_ID_KEY", channel.getId());
        startActivity(intent);
        getActivity().finish();

    }

    @Override
    public void removeFromRecordSuccess(SuccessfulAnswerWithTime result) {
        Utils.showToast(this.getActivity().getApplication(), Utils.getRestOfTime(result));
        Intent intent = new Intent(getActivity(), TVActivityDetail.class);
        // Sets the cached program back to AVAILABLE before reopening, so the rebuilt screen
        // reflects the removal.
        App.getProgramFromId(selectProgramItem.id).setRecordStatus(Program.StatusRecorded.AVAILABLE);
        intent.putExtra(PROGRAM_ID_KEY, selectProgramItem.id);
        intent.putExtra("CHANNEL_ID_KEY", channel.getId());
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Only clicks on ImageCardView items are handled; any item that is not a Program falls back to
     * the program already shown.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (presenter != null && itemViewHolder.view instanceof ImageCardView) {

                if (item instanceof Program) {
                    presenter.OnProgrammItemClicked((Program) item, ((ImageCardView) itemViewHolder.view).getMainImageView());
                } else {
                    presenter.OnProgrammItemClicked(selectProgramItem, ((ImageCardView) itemViewHolder.view).getMainImageView());
                }
            }
        }
    }

    /**
     * Held in a field so Picasso's weak reference does not lose the target before the background
     * load finishes.
     */
    private Target bgrTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Skips recycled or empty bitmaps and a finishing or detached activity, where setting
            // the background would have no screen to draw on.
            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                // Crops to a square 2.5 times the source height, centred: a bitmap 400 pixels high
                // becomes a 1000 × 1000 thumbnail.
                Bitmap resizedBitmap =  ThumbnailUtils.extractThumbnail(bitmap, (int)(bitmap.getHeight()*2.5f), (int)(bitmap.getHeight()*2.5f));
                mBackgroundManager.setBitmap(resizedBitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

}
