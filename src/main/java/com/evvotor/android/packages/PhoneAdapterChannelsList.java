/*
 * Backs a vertical RecyclerView of channels, where each row shows the channel's big logo, loaded
 * through the app's Picasso instance, and its name. The caller's list is kept by reference, so the
 * item count and bindings follow whatever it holds, and changes need a notify call to appear.
 */
package com.evvotor.android.packages;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.tv.R;

import java.util.List;

public class PhoneAdapterChannelsList extends RecyclerView.Adapter<PhoneAdapterChannelsList.ProgramViewHolder> {
    /**
     * Public and not copied; PhoneActivityPackageDetail passes in the list it builds from the
     * package's plugin options.
     */
    public List<Channel> data;
    private Context context;

    public PhoneAdapterChannelsList(Context context, List<Channel> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public PhoneAdapterChannelsList.ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_package_detail_channel_item, parent, false);
        return new PhoneAdapterChannelsList.ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneAdapterChannelsList.ProgramViewHolder holder, int position) {
        Channel channel = data.get(position);
        // A null entry still takes a row but is left unbound, so a reused holder keeps the
        // previous channel's logo and name.
        if (channel != null) {
            // The logo loads only when a big logo URL exists. Otherwise a null path gives the
            // reused holder the placeholder and cancels its pending load.
            if (channel.logo_list != null && channel.logo_list.logo_big != null){
                App.getPicasso().with(context).load(channel.logo_list.logo_big).placeholder(R.mipmap.placeholder_card).into(holder.icon);
            } else {
                App.getPicasso().with(context).load((String) null).placeholder(R.mipmap.placeholder_card).into(holder.icon);
            }

            holder.nameTextView.setText(channel.name);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        ImageView icon;
        TextView nameTextView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.phone_package_detail_channel_icon);
            nameTextView = itemView.findViewById(R.id.phone_package_detail_channel_text);
        }
    }
}
