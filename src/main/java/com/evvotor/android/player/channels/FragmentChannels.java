/*
 * Shows the available channels from App.categories in a single-column Leanback grid, keeping the
 * current channel selected. onCreate reads the channel id argument and builds the grid and
 * PresenterChannelsImpl. Each onResume refills the grid and then asks the presenter to load
 * channels, whose results come back through updateCurrentPrograms. That method merges program
 * lists into both the grid and App.categories. Clicking a channel rewrites App.currentPath and
 * starts a new ActivityPlayer for it, finishing the current activity.
 */
package com.evvotor.android.player.channels;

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
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.PresenterCard;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;

import java.util.List;

public class FragmentChannels extends VerticalGridFragment implements ViewChannels {

    private static final int NUM_COLUMNS = 1;
    private static final String TAG = "FragmentChannels";
    private static final String ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID";

    private ArrayObjectAdapter mAdapter;

    private int currentChannelId;
    private PresenterChannels presenter;

    /**
     * Keeps the channel id in the arguments bundle so it survives when the fragment is recreated.
     */
    public static FragmentChannels newInstance(int channelId) {
        FragmentChannels fragment = new FragmentChannels();
        Bundle args = new Bundle();
        args.putInt(ARGS_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key gives -1.
            currentChannelId = getArguments().getInt(ARGS_CHANNEL_ID, -1);
        }

        final VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        mAdapter = new ArrayObjectAdapter(new PresenterCard());
        setAdapter(mAdapter);

        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Clearing before refilling keeps each resume from adding the channels a second time.
        mAdapter.clear();
        updateFromApp();
        // Runs after the grid is filled so that updateCurrentPrograms finds the channels it
        // updates.
        presenter.loadChannels();
    }

    private void setupFragment() {
        presenter = new PresenterChannelsImpl(this);

        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    private void updateFromApp() {
        int currentPosition = -1;
        int numberInAdapter = 0;

        // Only channels with available > 0 are added, and numberInAdapter counts only those, so
        // currentPosition is a grid index. Example: channels with availability 1, 0, 1 where the
        // current one is third give position 1. A channel listed in two categories is added twice,
        // and the later match wins.
        for (Category cat : App.categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.available > 0){
                    mAdapter.add(channel);
                    if (channel.getId() == currentChannelId){
                        currentPosition = numberInAdapter;
                    }
                    numberInAdapter++;
                }
            }
        }

        if (currentPosition >= 0){
            setSelectedPosition(currentPosition);
        }
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void updateCurrentPrograms(List<Channel> channels) {
        ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
        if(adapter != null) {
            for (int j = 0; j < adapter.size(); j++) {
                Object o = adapter.get(j);
                if (o instanceof Channel) {
                    Channel channel = (Channel) o;

                    boolean isFound = false;
                    for (Channel ch: channels){
                        if (ch.getId() == channel.getId()){
                            //if programmList before or now is empty or current program has changed then update
                            if (channel.program_list == null || channel.program_list.size() == 0) {
                                channel.program_list = ch.program_list;
                                isFound = true;
                            } else if (ch.program_list == null || ch.program_list.isEmpty() || ch.program_list.get(0).id != channel.program_list.get(0).id){
                                channel.program_list = ch.program_list;
                                isFound = true;
                            }
                            break;
                        }
                    }

                    if (isFound){
                        // Replacing the entry rebinds its card. The same object is then written
                        // back into every category that holds this channel id, since each break
                        // only ends the search within one category.
                        adapter.replace(j, channel);
                        for (int k = 0; k < App.categories.size(); k++){
                            Category cat = App.categories.get(k);
                            for (int l = 0; l < cat.channel_list.size(); l++){
                                Channel chan = cat.channel_list.get(l);
                                if (chan.getId() == channel.getId()){
                                    App.categories.get(k).channel_list.set(l, channel);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void errorLoad() {
        // Assumes the fragment is still attached, because getActivity() is dereferenced.
        Utils.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.cannot_load_now_palying_program));
    }

    @Override
    public void openCard(Program program, ViewCardMain view) {
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Channel) {
                Channel channel = (Channel) item;

                // Only available == 1 opens the player, while the grid shows any channel with
                // available > 0, so other positive values are listed but do nothing on click.
                if (channel.available == 1) {
                    // replace the last four path segments with the selected channel and program
                    if (App.currentPath.size() > 3) {
                        App.currentPath.remove(App.currentPath.size() - 1);
                        App.currentPath.remove(App.currentPath.size() - 1);
                        App.currentPath.remove(App.currentPath.size() - 1);
                        App.currentPath.remove(App.currentPath.size() - 1);
                        App.currentPath.add(channel.name);
                        if (channel.getCurrentProgramm() != null) {
                            App.currentPath.add(String.valueOf(channel.getCurrentProgramm().id));
                        }
                        App.currentPath.add("player");
                        App.sendChangePathEvent();
                    }

                    // The new player gets the channel id and, when known, the program id, and
                    // finishing the current activity keeps players from stacking.
                    Intent i = new Intent(FragmentChannels.this.getActivity(), ActivityPlayer.class);
                    i.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
                    i.putExtra("CHANNEL_ID_KEY", channel.getId());
                    Program program = channel.getCurrentProgramm();
                    if (program != null) {
                        i.putExtra("PROGRAM_ID_KEY", program.id);
                    }
                    FragmentChannels.this.getActivity().startActivity(i);
                    FragmentChannels.this.getActivity().finish();
                }
            }
        }
    }

    /**
     * Selection changes are ignored; only clicks act.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        }
    }
}
