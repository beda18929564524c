package com.evvotor.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.tv.R;

/**
 * Leanback card for the plain items of the browse screen (featured requests, packages and cabinet
 * entries): a main image, and under it the info area with a title and a price. The title can be
 * moved onto the middle of the image instead.
 */
public class ViewCardSimple extends BaseCardView implements ViewBaseCard {

    private ImageView imageView;
    private TextView titleView;
    private TextView centerTitleView;
    private TextView priceView;

    public ViewCardSimple(Context context) {
        this(context, null);
    }

    public ViewCardSimple(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageCardViewStyle);
    }

    public ViewCardSimple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.tv_simple_card_view, this);
        imageView = view.findViewById(R.id.main_image);
        titleView = view.findViewById(R.id.simple_card_title_text);
        centerTitleView = view.findViewById(R.id.simple_card_center_title_text);
        priceView = view.findViewById(R.id.simple_card_price_text);

        // The whole card is one main region laid out by tv_simple_card_view.
        setCardType(CARD_TYPE_MAIN_ONLY);
    }

    @Override
    public ImageView getMainImageView() {
        return imageView;
    }

    @Override
    public Drawable getMainImage() {
        return imageView.getDrawable();
    }

    /**
     * A null drawable hides the image but keeps its space. With fade the image comes in from
     * transparent over the platform's short animation time.
     */
    public void setMainImage(Drawable drawable, boolean fade) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(drawable == null ? View.INVISIBLE : View.VISIBLE);
        imageView.animate().cancel();
        imageView.setAlpha(fade ? 0f : 1f);
        if (fade) {
            imageView.animate().alpha(1f)
                    .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setPriceText(String text) {
        priceView.setText(text);
    }

    public void setVisiabilityPrice(boolean visible) {
        priceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the title onto the middle of the image. Later title text and colour go there too.
     */
    public void setTitleToCenterView() {
        centerTitleView.setText(titleView.getText());
        centerTitleView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        titleView = centerTitleView;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }
}
