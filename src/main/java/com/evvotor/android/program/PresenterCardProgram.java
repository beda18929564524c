/*
 * Leanback presenter that builds focusable ImageCardViews for programs and fills them with the
 * name, the start date-time plus tags, and a cropped picture. Each onCreateViewHolder reads two
 * background colours from resources into static fields shared by all instances. The anonymous card
 * subclass repaints its info_field area whenever its selection changes. Binding loads the picture
 * through Picasso at the card size given by getCardWidth and getCardHeight, which subclasses may
 * override, and unbinding clears the badge and main images.
 */
package com.evvotor.android.program;

import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Program;
import com.evvotor.tv.R;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public class PresenterCardProgram extends Presenter {
    private static final String TAG = "CardPresenterProgram";

    /**
     * Static, so the values from the most recent onCreateViewHolder apply to the cards of every
     * instance; they are set there before any card is built.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;
    private Drawable mDefaultCardImage;

    /**
     * Colours only the info_field child and does nothing when the view or that child is missing.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        if(view != null && view.findViewById(R.id.info_field) != null) {
            view.findViewById(R.id.info_field).setBackgroundColor(color);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        App.log(TAG, "onCreateViewHolder");

        sDefaultBackgroundColor =
                parent.getResources().getColor(R.color.main_menu_color);
        sSelectedBackgroundColor =
                parent.getResources().getColor(R.color.dark_turquoise);
        mDefaultCardImage = parent.getResources().getDrawable(R.mipmap.placeholder_broadcast_item);

        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Paints the default colour at creation so a card looks right before any selection change.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
        Program program = (Program) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        App.log(TAG, "onBindViewHolder");
        if (program != null) {
            // The text starts with the start date-time, and tags follow after ", " only when the
            // list is not empty, e.g. the date-time then ", Drama, Crime".
            String info = Utils.getDateTime(program.date_start);
            cardView.setTitleText(program.name);

            if (program.getTagList() != null && !program.getTagList().isEmpty()) {
                info += ", " + TextUtils.join(", ", program.getTagList());
            }

            cardView.setContentText(info);
            TextView infoTextView = cardView.findViewById(R.id.content_text);
            // Single line with marquee, so a long tag list scrolls instead of wrapping;
            // null-checked because the id comes from the card's own layout.
            if(infoTextView != null) {
                infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                infoTextView.setSingleLine();
            }

            // The same size is used for the image view and the Picasso resize, so centerCrop fills
            // the frame exactly.
            cardView.setMainImageDimensions(getCardWidth(), getCardHeight());

            if(program.logo_list != null && program.logo_list.logo_recorded != null) {
                App.getPicasso()
                        .load(program.logo_list.logo_recorded)
                        .resize(getCardWidth(),getCardHeight())
                        .centerCrop()
                        .placeholder(mDefaultCardImage)
                        .into(cardView.getMainImageView());
            } else {
                // A null path shows the placeholder and cancels the reused card's pending load.
                App.getPicasso().load((String) null).placeholder(mDefaultCardImage).into(cardView.getMainImageView());
            }
        }
    }

    /**
     * Card size in pixels; an override changes both the view and the decoded image size together.
     */
    protected int getCardWidth(){
        return 313;
    }

    protected int getCardHeight(){
        return 176;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        App.log(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Drops the images so a recycled card does not show the previous program's picture.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
