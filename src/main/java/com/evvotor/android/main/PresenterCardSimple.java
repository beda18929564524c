/*
 * Binds packages, featured entries and plain strings to ViewCardSimple cards. onCreateViewHolder
 * stores the parent's context, refreshes the shared selected and default colors, and builds a
 * focusable card whose info field changes color with selection. onBindViewHolder uses that stored
 * context to format texts. Owned packages show the days remaining, others show their price, and
 * featured entries and strings become centered white titles without a price.
 */
package com.evvotor.android.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.views.ViewCardSimple;
import com.evvotor.tv.R;

public class PresenterCardSimple extends Presenter {
	
    /**
     * These colors are static, so every instance shares the values set by the latest
     * onCreateViewHolder.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;
    /**
     * Context taken from the last parent in onCreateViewHolder. Binding reads it, so
     * onCreateViewHolder must have run first.
     */
    private Context context;
    
    /**
     * Only the child with id info_field is recolored; the whole-card background set at creation
     * stays as it is.
     */
    private static void updateCardBackgroundColor(ViewCardSimple view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        if (view != null && view.findViewById(R.id.info_field) != null)
        	view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
    	context = parent.getContext();
        sDefaultBackgroundColor = parent.getResources().getColor(R.color.main_dark_blue);
        sSelectedBackgroundColor = parent.getResources().getColor(R.color.dark_turquoise);

        ViewCardSimple cardView = new ViewCardSimple(parent.getContext()) {
			@Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // This background covers the whole card, while selection only recolors the info field.
        cardView.setBackgroundColor(context.getResources().getColor(R.color.main_menu_color));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    	((ViewHolder) viewHolder).setItem(item);
    	
    	if(item instanceof Packages) {
			Packages pack = (Packages) item;
			if(pack != null) {
				ViewCardSimple cardView = ((ViewHolder) viewHolder).mCardView;
				cardView.setTitleText(pack.name);
				// valid_before is in seconds and is multiplied by 1000 to compare with the clock
				// in milliseconds. The difference is truncated toward zero, so 3 days 23 hours
				// left shows 3 and under a day shows 0. Unowned packages show the price truncated
				// to an int followed by the per-days text.
				if(pack.have) {
					long val_bef = pack.valid_before*1000L;
					long cur_tim = System.currentTimeMillis();
					int cur_days = (int)((val_bef - cur_tim)/1000L/60L/60L/24L);
					// The plural form is chosen from the same day count.
					cardView.setPriceText(context.getString(R.string.residue_text_title)+cur_days+" "+context.getResources().getQuantityString(R.plurals.days_text, cur_days));
				} else cardView.setPriceText(String.valueOf((int)pack.price)+context.getString(R.string.rubles_in_days));
			}
		}
    	// A featured card gets a fixed background image without fade, a hidden price and a
    	// centered white title.
    	if (item instanceof Featured) {
			Featured featured = (Featured) item;
			ViewCardSimple cardView = ((ViewHolder) viewHolder).mCardView;
			cardView.setMainImage(context.getResources().getDrawable(R.mipmap.recommended_category_back), false);
			cardView.setVisiabilityPrice(false); 
			cardView.setTitleText(featured.name);
			cardView.setTitleToCenterView();
			cardView.setTitleColor(Color.WHITE);
		}
    	// A string card has its main image cleared and uses the same centered white title layout
    	// as featured entries.
    	if (item instanceof String) {
			String str = (String) item;
			ViewCardSimple cardView = ((ViewHolder) viewHolder).mCardView;
			cardView.setMainImage(null, false);
			cardView.setVisiabilityPrice(false);
			cardView.setTitleText(str);
			cardView.setTitleToCenterView();
			cardView.setTitleColor(Color.WHITE);
		}
    	
   	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		
	}

	/**
	 * The holder casts its view to ViewCardSimple, so only such views may be passed in, and it
	 * keeps the bound item for later reads.
	 */
	public static class ViewHolder extends Presenter.ViewHolder {

		private ViewCardSimple mCardView;
        private Drawable mDefaultCardImage;
    	private Object item;
    	
        public Object getItem() {
			return item;
		}
		public void setItem(Object item) {
			this.item = item;
		}
		
		public ViewHolder(View view) {
            super(view);
            mCardView = (ViewCardSimple) view;
            
            mDefaultCardImage = view.getContext().getResources().getDrawable(R.mipmap.placeholder_broadcast_item);
		}
	    public ViewCardSimple getCardView() {
	        return mCardView;
	    }
	   
	}
}
