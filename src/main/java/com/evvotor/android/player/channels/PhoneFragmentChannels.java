/*
 * Shows a list of available channels over the player, headed by the logo and name of the channel
 * given at creation, and lets the user switch channel. On each resume the list is rebuilt from
 * App.categories and scrolled to the current channel, then the presenter requests EPG data and
 * later calls updateCurrentPrograms on the main thread, or errorLoad on failure. Tapping an
 * available channel starts ActivityPlayer for it and finishes the hosting activity.
 */
package com.evvotor.android.player.channels;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.PhoneAdapter;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragmentChannels extends Fragment implements ViewChannels {

    private static final String TAG = "FragmentChannels";
    private static final String ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID";
    private static final int NUM_COLUMNS = 1;
    private PresenterChannels presenter;
    private View errorLayout;
    private Button reloadButton;
    private PhoneAdapter mAdapter;
    private RecyclerView recyclerView;
    private View contentLayout;
    private int currentChannelId;
    private Channel currentChannel;
    private LinearLayoutManager layoutManager;
    private List<String> path;

    /**
     * Stores the channel id in the arguments bundle so onCreate can read it back when the system
     * recreates the fragment.
     */
    public static PhoneFragmentChannels newInstance(int channelId) {
        PhoneFragmentChannels fragment = new PhoneFragmentChannels();
        Bundle args = new Bundle();
        args.putInt(ARGS_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneFragmentChannels() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing key yields -1, and with no arguments bundle the id stays 0; the looked-up
            // channel only feeds the header, while the id also picks the scroll position.
            currentChannelId = getArguments().getInt(ARGS_CHANNEL_ID, -1);
            currentChannel = App.getChannelFromId(currentChannelId);
        }
        presenter = new PresenterChannelsImpl(this);
        // The adapter starts empty and is created once per fragment, so it keeps its items across
        // view recreation until onResume clears it.
        mAdapter = new PhoneAdapter(getActivity(), new ArrayList<Object>(), new ItemViewClickedListener());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phone_fragment_mini_channels, container, false);
        rootView.setTag(TAG);

        ImageView channelLogoImageView = rootView.findViewById(R.id.channel_name_image_view);
        TextView channelNameTextView = rootView.findViewById(R.id.channel_name_text_view);

        if (currentChannel != null) {
            String logoUrl = null;
            if (currentChannel.logo_list != null) {
                logoUrl = currentChannel.logo_list.logo_big;
            }
            // Only the big logo is used; without a logo list or a big logo the image view is
            // hidden rather than left empty.
            if (logoUrl != null) {
                channelLogoImageView.setVisibility(View.VISIBLE);
                Picasso picasso = App.getPicasso().with(getActivity());
                picasso.load(logoUrl).into(channelLogoImageView);
            } else {
                channelLogoImageView.setVisibility(View.GONE);
            }

            String name = currentChannel.name;
            if (name != null) {
                channelNameTextView.setVisibility(View.VISIBLE);
                channelNameTextView.setText(name);
            } else {
                channelNameTextView.setVisibility(View.GONE);
            }
        }

        recyclerView = rootView.findViewById(R.id.mini_channels_recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        errorLayout = rootView.findViewById(R.id.error_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);

        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        reloadButton = rootView.findViewById(R.id.reload_mini_channels_button);
        // Reload hides both panels and re-requests EPG data only; the channel list already in the
        // adapter is not rebuilt.
        reloadButton.setOnClickListener(view -> {
            errorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            presenter.loadChannels();
        });


        View exitLayout = rootView.findViewById(R.id.linear_layout);
        if (exitLayout != null) {
            exitLayout.setOnClickListener(view -> {
                errorLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                Activity activity = getActivity();
                // Back is forwarded only while the activity is alive, so a tap during finishing
                // does nothing.
                if (activity != null && !activity.isFinishing())
                    activity.onBackPressed();
            });
        }

        // change for prevent clicking to view behind fragment mini channels
        rootView.setOnTouchListener((view, event) -> true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt synchronously before EPG data is requested, so the later result is
        // matched against the rebuilt items.
        presenter.onResume();
        //очищаем и заново заполняем список каналов и находим позицию текущего канала
        mAdapter.clear();
        updateFromApp();
        presenter.loadChannels();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing drops any pending EPG request, so no result reaches the view while paused.
        presenter.onPause();
    }

    @Override
    public void openCard(Program program, ViewCardMain itemViewHolder) {

    }

    /**
     * Appends each channel with available > 0, in category order, and records the current
     * channel's position. counter advances only for added channels, so it equals the adapter index
     * when the adapter was empty beforehand, which onResume ensures. Example: A(available 0),
     * B(1), C(1) with C current gives adapter [B, C] and channelIndex 1. A channel in several
     * categories is added once per category, and the last match sets the index.
     */
    private void updateFromApp() {

        int channelIndex = -1;
        int counter = 0;
        for (Category cat : App.categories) {
            for (Channel channel : cat.channel_list) {
                if (channel.available > 0) {
                    mAdapter.add(channel);
                    if (channel.getId() == currentChannelId)
                        channelIndex = counter;
                    counter++;
                }
            }
        }


        if (channelIndex >= 0)
            recyclerView.scrollToPosition(channelIndex);

        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

    }

    @Override
    public void updateCurrentPrograms(List<Channel> channels) {
        // The result only fills gaps: a channel keeps its own program list unless it is null,
        // empty or yields no current program, in which case the list from the response channel
        // with the same id is copied in and that position is passed to replace. Example: adapter
        // channel 7 with an empty list takes the response's list for 7; a channel 7 with a current
        // program is left as is.
        PhoneAdapter channelsAdapter = (PhoneAdapter) recyclerView.getAdapter();
        if (channelsAdapter != null) {
            for (int count = 0; count < channelsAdapter.data.size(); count++) {

                Object object = channelsAdapter.data.get(count);
                if (object instanceof Channel) {

                    Channel c = (Channel) object;
                    boolean needUpdate = false;
                    for (Channel updChannel : channels) {
                        if (updChannel.getId() == c.getId()) {
                            if (c.program_list == null || c.program_list.size() == 0) {
                                c.program_list = updChannel.program_list;
                                needUpdate = true;
                                break;
                            }
                            Program p = c.getCurrentProgramm();
                            if (p == null) {
                                c.program_list = updChannel.program_list;
                                needUpdate = true;
                                break;
                            }
                        }
                    }
                    if (needUpdate) {
                        channelsAdapter.replace(count, c);
                    }
                }
            }
        }

        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void errorLoad() {
        Utils.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.cannot_load_now_palying_program));
    }

    private final class ItemViewClickedListener implements Utils.OnRecyclerItemClickListener {
        @Override
        public void onRecyclerItemClick(View itemViewHolder, Object item) {
            if (item instanceof Channel) {
                Channel selectedChannel = (Channel) item;
                // Only available == 1 opens; channels with other values above 0 are listed by
                // updateFromApp but ignore taps.
                if (selectedChannel.available != 1)
                    return;
                Intent intent = new Intent(getActivity(), ActivityPlayer.class);
                intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
                intent.putExtra("CHANNEL_ID_KEY", selectedChannel.getId());

                Program program = selectedChannel.getCurrentProgramm();
                // Without a current program the player receives only the channel id.
                if (program != null)
                    intent.putExtra("PROGRAM_ID_KEY", program.id);

                PhoneFragmentChannels.this.getActivity().startActivity(intent);
                // Finishing the host means pressing back from the new player does not return to
                // this screen.
                PhoneFragmentChannels.this.getActivity().finish();
            }
        }
    }
}
