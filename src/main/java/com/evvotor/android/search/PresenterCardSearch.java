/*
 * Leanback presenter that builds and fills the program cards in search rows. onCreateViewHolder
 * refreshes the static colours and context, then makes a focusable card whose selected state
 * switches its info_field background; onBindViewHolder writes the title, the start time with the
 * channel name, and the recorded logo. The static fields are shared by every instance, and
 * ViewHolder reads the static context, so a holder must only be built after onCreateViewHolder has
 * set it.
 */
package com.evvotor.android.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.main.ViewCardMain;
import com.evvotor.tv.R;

public class PresenterCardSearch extends Presenter {

    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    private static Context context;


    /**
     * Dark turquoise when selected, dark blue otherwise; does nothing for a null view or one
     * without info_field.
     */
    private static void updateCardBackgroundColor(ViewCardMain view, boolean selected) {

        int color = selected ? sSelectedBackgroundColor :
                sDefaultBackgroundColor;

        if (view != null && view.findViewById(R.id.info_field) != null) {
            view.findViewById(R.id.info_field).setBackgroundColor(color);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        context = parent.getContext();
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.main_dark_blue);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.dark_turquoise);

        ViewCardMain cardView = new ViewCardMain(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {

                // The colour follows every selection change before the card's own handling runs.
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // New cards start in the unselected colour.
        updateCardBackgroundColor(cardView, false);
        return new PresenterCardSearch.ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {

        Program program = (Program) item;
        ((PresenterCardSearch.ViewHolder) viewHolder).setProgram(program);
        if (program != null) {
            ((PresenterCardSearch.ViewHolder) viewHolder).mCardView.setTitleText(program.name);
            // The formatted start time gets ", " and the channel name appended when the presenter
            // attached a channel.
            String contentText = Utils.getDateTime(program.date_start);

            if (program.channel != null) {
                contentText += ", " + program.channel.name;
            }

            ((PresenterCardSearch.ViewHolder) viewHolder).mCardView.setContentText(contentText);

            // No image request is made when the program has no logo list; otherwise the
            // placeholder shows until Picasso finishes.
            if (program.logo_list != null) {
                ((PresenterCardSearch.ViewHolder) viewHolder).updateCardViewImage(program.logo_list.logo_recorded);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {

    }

    public static class ViewHolder extends Presenter.ViewHolder {

        private ViewCardMain mCardView;
        private Program program;
        private Drawable mDefaultCardImage;

        public ViewHolder(View view) {
            super(view);
            mCardView = (ViewCardMain) view;
            // Relies on the static context set in onCreateViewHolder.
            mDefaultCardImage = ContextCompat.getDrawable(context,
                    R.mipmap.placeholder_broadcast_item);
        }

        public ViewCardMain getCardView() {

            return mCardView;
        }

        protected void updateCardViewImage(String uri) {

            App.getPicasso()
                    .load(uri)
                    .placeholder(mDefaultCardImage)
                    .into(getCardView().getMainImageView());
        }

        public Program getProgram() {
            return program;
        }

        public void setProgram(Program program) {
            this.program = program;
        }
    }
}
