/*
 * Builds and binds leanback cards for channels; each card is a ViewCardPackageChannel showing the
 * channel name and its big logo. onCreateViewHolder makes a focusable card with the menu
 * background colour. onBindViewHolder stores the Channel on the holder, then sets the name and the
 * logo through the holder's Picasso helpers, which show a placeholder drawable while loading.
 */
package com.evvotor.android.packages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.tv.R;

public class PresenterCardPackageChannel extends Presenter {
    /**
     * onCreateViewHolder sets this field from the row it builds cards for.
     */
    private Context context;

    public static class ViewHolder extends Presenter.ViewHolder {
        /**
         * Set on every bind, even to null, so getChannel returns the item last bound to this card.
         */
        private Channel channel;

        private ViewCardPackageChannel mCardView;
        private Drawable mDefaultCardImage;

        public ViewHolder(View view) {
            super(view);
            mCardView = (ViewCardPackageChannel) view;
            // The placeholder drawable is read once per holder and reused for every image load.
            mDefaultCardImage = view.getContext().getResources().getDrawable(R.mipmap.placeholder_broadcast_item);
        }

        public ViewCardPackageChannel getCardView() {

            return mCardView;
        }


        /**
         * Both image loaders use the global Picasso instance and the same placeholder.
         */
        protected void updateMainImage(String url) {
            App.getPicasso().load(url)
                    .placeholder(mDefaultCardImage)
                    .into(getCardView().getMainImageView());
        }

        protected void updateChannelImage(String url) {
            App.getPicasso().load(url)
                    .placeholder(mDefaultCardImage)
                    .into(getCardView().getChannelIconImageView());
        }

        public Channel getChannel() {
            return channel;
        }

        public void setChannel(Channel channel) {
            this.channel = channel;
        }

    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Each new card overwrites this field, so it holds the context of the latest parent.
        context = parent.getContext();
        ViewCardPackageChannel mCardView = new ViewCardPackageChannel(context);
        // Focusable in both modes so the card can take focus from a remote or from touch.
        mCardView.setFocusable(true);
        mCardView.setFocusableInTouchMode(true);
        mCardView.setBackgroundColor(context
                .getResources().getColor(R.color.main_menu_color));
        return new ViewHolder(mCardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Channel or null; any other type fails this cast.
        final Channel channel = (Channel) item;
        ((ViewHolder) viewHolder).setChannel(channel);

        if (channel != null) {
            ((ViewHolder) viewHolder).mCardView.setChannelNameText(channel.name);
            // The logo loads only when a big logo URL is present. Otherwise a null URL gives the
            // reused card the placeholder and cancels its pending load. The placeholder shows
            // while a load is in progress.
            if (channel.logo_list != null && channel.logo_list.logo_big != null) {
                ((ViewHolder) viewHolder).updateChannelImage(channel.logo_list.logo_big);
            } else {
                ((ViewHolder) viewHolder).updateChannelImage(null);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

}
