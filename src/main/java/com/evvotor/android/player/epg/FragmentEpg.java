/*
 * Shows one channel's program guide as a single-column leanback grid, highlights either the
 * requested program or the one airing now, and on click starts the player for a past or recorded
 * program or for the live channel. newInstance puts the ids in the arguments, onCreate reads them
 * back and builds the grid, the card adapter and the presenter, and onResume asks that presenter
 * to load the guide, which comes back through update. Both stream launches trim App.currentPath,
 * start ActivityPlayer and finish the host activity.
 */
package com.evvotor.android.player.epg;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.PresenterCard;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.android.program.PresenterCardProgram;
import com.evvotor.tv.R;

import java.util.List;

/**
 * FragmentEpg shows the programs of a channel in a single-column grid.
 */
public class FragmentEpg extends VerticalGridFragment implements ViewEpg {

    private static final String TAG = "FragmentChannels";

    /**
     * The app's own Channel object for the requested id; update overwrites its program_list, and
     * if it is null onResume closes the activity instead of loading.
     */
    private Channel inAppChannel;
    private PresenterEpg presenter;
    private ArrayObjectAdapter mAdapter;
    /**
     * Stays -1 when no program id was passed, which makes update highlight the channel's current
     * program instead of a looked-up one.
     */
    private int currentProgramId;

    private static final int NUM_COLUMNS = 1;

    private static final String ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID";
    private static final String ARGS_PROGRAM_ID = "ARGS_PROGRAM_ID";

    /**
     * A negative program id is left out of the bundle, so onCreate reads back its -1 default.
     */
    public static FragmentEpg newInstance(int currentChannelId, int currentProgramId) {

        FragmentEpg fragment = new FragmentEpg();
        Bundle args = new Bundle();
        args.putInt(ARGS_CHANNEL_ID, currentChannelId);
        if (currentProgramId >= 0) {
            args.putInt(ARGS_PROGRAM_ID, currentProgramId);
        }
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing channel id reads as -1, and the lookup may give null, which onResume
            // handles by finishing the activity.
            int currentChannelId = getArguments().getInt(ARGS_CHANNEL_ID, -1);
            inAppChannel = App.getChannelFromId(currentChannelId);
            currentProgramId = getArguments().getInt(ARGS_PROGRAM_ID, -1);
        }

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        // Program cards here reuse the main card dimensions through an anonymous subclass.
        mAdapter = new ArrayObjectAdapter(new PresenterCardProgram() {
            @Override
            protected int getCardWidth() {
                return PresenterCard.CARD_WIDTH;
            }

            @Override
            protected int getCardHeight() {
                return PresenterCard.CARD_HEIGHT;
            }
        });

        setAdapter(mAdapter);
        // Must run in onCreate, because onResume and onPause call methods on the presenter created
        // here.
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called first so the subscription container cleared in onPause exists again before
        // loadEpg adds a request to it.
        presenter.onResume();

        if (inAppChannel != null) {
            presenter.loadEpg(inAppChannel.getId());
        } else {
            // With no resolvable channel nothing can be loaded, so the host activity is closed.
            getActivity().finish();
        }
    }

    private void setupFragment() {
        presenter = new PresenterEpgImpl(this);

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public void update(Channel channel) {

        if (channel != null) {
            // Copies the fetched list into the app's channel object so later reads of it see the
            // refreshed guide.
            inAppChannel.program_list = channel.program_list;

            mAdapter.clear();

            int currentPosition = -1;
            int numberInAdapter = 0;

            Program currentProgram;
            if (currentProgramId < 0) {
                currentProgram = channel.getCurrentProgramm();
            } else {
                currentProgram = App.getProgramFromId(currentProgramId);
            }

            // Programs are only added inside this branch, so when no current program is found the
            // grid stays empty after clear.
            if (currentProgram != null) {
                for (Program program : channel.program_list) {
                    mAdapter.add(program);

                    // Matches by id; if the current program is the third in the list,
                    // currentPosition ends as 2, and with duplicate ids the last match wins.
                    if (program.id == currentProgram.id) {
                        currentPosition = numberInAdapter;
                    }

                    numberInAdapter++;
                }

                if (currentPosition >= 0) {
                    setSelectedPosition(currentPosition);
                }
            }

            // Moves focus to the grid so remote navigation starts in the list.
            getView().requestFocus();
        }
    }

    @Override
    public void openCard(Program program, ViewCardMain viewCardMain) {

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void showError(String msg) {

    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Program) {
                Program program = (Program) item;

                // These are compared against currentTimeMillis() / 1000 in the helpers, so they
                // are treated as seconds.
                long dateStart = program.date_start;
                long dateEnd = program.date_end;

                // Because && binds tighter than ||, a recorded program plays whatever its times,
                // while an ended one plays only on an AUTO catch-up channel; this branch is
                // checked first, so a recorded program that is airing now opens as a program
                // stream, not live.
                if (isEpgInPast(dateEnd) && isAUTOCatchupType() || isRecorded(program)) {

                    if (App.isChannelAvailable(program.getChannelId())) {
                        startProgrammStream(program);
                    }
                } else if (isCurrentEpg(dateStart, dateEnd)) {

                    // Reached only for a program airing now that is neither recorded nor playable
                    // through AUTO catch-up.
                    if (App.isChannelAvailable(program.getChannelId())) {
                        startChannelStream();
                    }
                } else if (isRecording(program) && isEpgInPast(dateEnd)) {

                    // An ended program still marked as recording plays as a program stream even
                    // when the channel's catch-up type is not AUTO.
                    if (App.isChannelAvailable(program.getChannelId())) {
                        startProgrammStream(program);
                    }
                } else {
                    // Covers future programs, ended programs on non-AUTO channels with no
                    // recording, and the exact start or end second, where neither time check
                    // holds.
                    Utils.showToast(getActivity(), getActivity().getString(R.string.cannot_watch_program));
                }
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {

        }
    }

    private void startProgrammStream(Program program) {

        // Drops the last four path entries and announces the change; a path of 4 entries becomes
        // empty, and one of 3 or fewer is left as is.
        if (App.currentPath.size() > 3) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }

        Intent intent = new Intent(getActivity(), ActivityPlayer.class);
        // false tells the player to play the program named by PROGRAM_ID_KEY rather than the live
        // channel.
        intent.putExtra("IS_CHANNEL_STREAM_EXTRA", false);
        intent.putExtra("CHANNEL_ID_KEY", inAppChannel.getId());
        intent.putExtra("PROGRAM_ID_KEY", program.id);
        getActivity().startActivity(intent);
        // The host activity is finished after starting the player, so it leaves the back stack.
        getActivity().finish();
    }

    private void startChannelStream() {

        // Same path trimming as startProgrammStream.
        if (App.currentPath.size() > 3) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }

        Intent intent = new Intent(getActivity(), ActivityPlayer.class);
        // true selects the live channel stream, so no program id is sent.
        intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
        intent.putExtra("CHANNEL_ID_KEY", inAppChannel.getId());
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Linear scan by id that stops at the first match; an empty list gives false.
     */
    private boolean isInRecorded(Program selectProgramItem, List<Program> recoredList) {
        boolean result = false;
        for (Program p : recoredList) {
            if (selectProgramItem.id == p.id) {
                result = true;
                break;
            }
        }

        return result;
    }

    private boolean isAUTOCatchupType() {
        boolean result = false;
        // Reads the catch-up setting from the channel App holds for this id, not from the fields
        // of inAppChannel.
        Channel channelFromId = App.getChannelFromId(inAppChannel.getId());
        if (channelFromId != null) {
            // A numeric code other than -1 decides; -1 means the code is unset and the string name
            // is compared instead.
            if (channelFromId.getCatchupType() != -1) {
                result = (channelFromId.getCatchupType() == Utils.CathupType.AUTO.getCode());
            } else {
                result = (channelFromId.getCatchupTypeString().equals(Utils.CathupType.AUTO.getName()));
            }
        }
        return result;
    }

    private boolean isCurrentEpg(long dateStart, long dateEnd) {
        // Both bounds are strict: with start 1000 and end 2000, now 1500 is current, while now
        // 2000 is neither current nor past.
        long now = System.currentTimeMillis() / 1000;
        return now > dateStart && now < dateEnd;
    }

    private boolean isEpgInPast(long dateEnd) {
        long now = System.currentTimeMillis() / 1000;
        return now > dateEnd;
    }

    private boolean isRecording(Program program) {
        return program.getRecordStatus() == Program.StatusRecorded.RECORDING;
    }

    private boolean isRecorded(Program program) {
        return program.getRecordStatus() == Program.StatusRecorded.RECORDED;
    }

    private boolean isAvailableForRecording(Program program) {
        return program.getRecordStatus() == Program.StatusRecorded.AVAILABLE;
    }

}
