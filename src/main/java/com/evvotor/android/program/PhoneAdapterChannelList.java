/*
 * Shows channel logos in a RecyclerView, covers channels that are not available with a lock
 * overlay, and highlights one selected channel. The adapter keeps the selection itself. On the
 * first bind with no selection, the constructor's position picks the channel and, if a listener is
 * set, the listener is told at once, just as if the user had tapped it. Tapping a row reads the
 * Channel stored as that row's tag, reports it, makes it the selection and rebinds every row, so
 * only rows with a matching id are drawn selected.
 */
package com.evvotor.android.program;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Channel;
import com.evvotor.tv.R;

import java.util.List;

public class PhoneAdapterChannelList extends RecyclerView.Adapter<PhoneAdapterChannelList.ChannelViewHolder> {

    /**
     * Holds the row's subviews so binding does not look them up again; lockChannelLayout covers
     * the logo of a channel that is not available, and selectImage carries the selected state.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        View lockChannelLayout;
        ImageView icon;
        ImageView selectImage;
        View rootView;

        ChannelViewHolder(View itemView) {
            super(itemView);
            lockChannelLayout = itemView.findViewById(R.id.lock_image_layout);
            icon = itemView.findViewById(R.id.phone_channel_icon);
            selectImage = itemView.findViewById(R.id.phone_channel_back);
            rootView = itemView;
        }
    }

    private Context context;

    private List<Channel> channels;
    /**
     * Null until the first bind; after that it holds the channel whose rows are drawn selected,
     * matched by id.
     */
    private Channel selectedChannel;

    public Utils.OnRecyclerItemClickListener listener;

    /**
     * Used only to pick the first selection; it is reset to 0 if it falls outside the list when
     * first read.
     */
    private int firstSelectPosition;


    public PhoneAdapterChannelList(Context context,
                                   List<Channel> data,
                                   Utils.OnRecyclerItemClickListener listener,
                                   int firstSelectPosition) {
        this.channels = data;
        this.context = context;
        this.listener = listener;
        this.firstSelectPosition = firstSelectPosition;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.phone_program_list_channel_item, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);

        if (channel != null) {
            // The tag lets the shared click handler get back the bound channel from the clicked
            // view; a row bound to a null entry keeps whatever tag it had before.
            holder.rootView.setTag(channel);
            String img = "";
            if(channel.logo_list != null && channel.logo_list.logo_big != null) {
                img = channel.logo_list.logo_big;
            }
            App.getPicasso().with(context)
                    .load(img)
                    .placeholder(R.mipmap.placeholder_card)
                    .into(holder.icon);

            //lock channel if it is not allowed
            if(channel.available > 0) {
                holder.lockChannelLayout.setVisibility(View.GONE);
            } else {
                holder.lockChannelLayout.setVisibility(View.VISIBLE);
            }

            // Runs only while nothing is selected, which means the first bind. For example,
            // firstSelectPosition 7 with 5 channels becomes 0, so channels.get(0) is selected and
            // reported. The view passed to the listener is the row being bound, which need not be
            // the row showing that channel.
            if (selectedChannel == null) {
                if (firstSelectPosition < 0 || firstSelectPosition >= channels.size()) {
                    firstSelectPosition = 0;
                }
                selectedChannel = channels.get(firstSelectPosition);

                if(listener != null) {
                    listener.onRecyclerItemClick(holder.rootView, selectedChannel);
                }
            }

            // Compared by id, so a different Channel instance for the same channel still draws as
            // selected.
            if(channel.getId() == selectedChannel.getId()) {
                holder.selectImage.setSelected(true);
            } else {
                holder.selectImage.setSelected(false);
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel channel = null;
                if(v.getTag() != null) {
                    channel = (Channel)v.getTag();
                }
                if(channel != null) {
                    listener.onRecyclerItemClick(v, channel);
                    selectedChannel = channel;
                    // A full rebind clears the old highlight and draws the new one, because only
                    // the bind step sets the selected state.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
