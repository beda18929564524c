/*
 * Leanback card view that shows a main image, a channel icon and a channel name, all taken from
 * one inflated layout. setMainImage shows or hides the main image and can fade it in. The fade is
 * tied to window attachment through attachedToWindow: a fade asked for while detached leaves the
 * image transparent until onAttachedToWindow starts it. Detaching cancels any fade and restores
 * full opacity.
 */
package com.evvotor.android.packages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.views.ViewBaseCard;
import com.evvotor.tv.R;

public class ViewCardPackageChannel extends BaseCardView implements ViewBaseCard {

    private ImageView imageView;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fadeIn only animates while it is
     * set.
     */
    private boolean attachedToWindow;
    private ImageView channelIconImageView;
    private TextView channelNameText;

    public ViewCardPackageChannel(Context context) {
        this(context, null);
    }

    public ViewCardPackageChannel(Context context, AttributeSet attrs) {
        // Without an explicit style, the card uses the theme's imageCardViewStyle attribute as its
        // default style.
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public ViewCardPackageChannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this card as its parent, so its views become the card's
        // children and the lookups below find them.
        View view = inflater.inflate(R.layout.tv_package_channel_card_view, this);
        imageView = view.findViewById(R.id.main_image);
        channelIconImageView = view.findViewById(R.id.channel_icon_image);
        channelNameText = view.findViewById(R.id.channel_name_text);

        // Main-only type: the base card shows just its main region.
        setCardType(CARD_TYPE_MAIN_ONLY);
    }

    @Override
    public ImageView getMainImageView() {
        return imageView;
    }

    public ImageView getChannelIconImageView() {
        return channelIconImageView;
    }

    public void setMainImage(Drawable drawable, boolean fade) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
        // A null drawable cancels any running fade and hides the view while keeping its space;
        // alpha is reset so a later image is not left transparent.
        if (drawable == null) {
            imageView.animate().cancel();
            imageView.setAlpha(1f);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            if (fade) {
                fadeIn();
            } else {
                imageView.animate().cancel();
                imageView.setAlpha(1f);
            }
        }
    }

    private void fadeIn() {
        // Alpha is zeroed even when detached, and onAttachedToWindow sees the zero alpha and runs
        // the fade then.
        imageView.setAlpha(0f);
        if (attachedToWindow) {
            imageView.animate()
                    .alpha(1f)
                    .setDuration(imageView.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    public Drawable getMainImage() {
        return imageView == null ? null : imageView.getDrawable();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the alpha changes of the fade be drawn without an offscreen layer.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        if (imageView.getAlpha() == 0f) {
            fadeIn();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        imageView.animate().cancel();
        imageView.setAlpha(1f);
        super.onDetachedFromWindow();
    }

    public String getChannelNameText() {
        return channelNameText.getText().toString();
    }

    public void setChannelNameText(String channelNameText) {
        this.channelNameText.setText(channelNameText);
    }
}
