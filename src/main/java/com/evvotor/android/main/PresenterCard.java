/*
 * Binds content items to ViewCardMain cards in a Leanback row. onCreateViewHolder builds a
 * focusable card whose info field is turquoise while selected and dark blue otherwise.
 * onBindViewHolder picks the title, content text, main image, channel icon and lock badge from the
 * item's runtime type. Channels, programs, packages, featured entries and plain strings are
 * handled; any other object gets empty texts, the placeholder image and no lock. The nested
 * ViewHolder keeps the bound item and loads images through the app's Picasso instance.
 */
package com.evvotor.android.main;

import androidx.leanback.widget.Presenter;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.evvotor.android.App;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.views.ViewPlayerLayout;
import com.evvotor.tv.R;

public class PresenterCard extends Presenter {

    /**
     * Main image size in pixels, applied to every card through its layout params at bind time.
     */
    public static int CARD_WIDTH = 488;
    public static int CARD_HEIGHT = 300;
	
    /**
     * These colors are static, so all cards of every instance share them. They are reloaded from
     * resources on each onCreateViewHolder and stay 0 until the first card is created.
     */
    private static int sSelectedBackgroundColor;
    private static int sDefaultBackgroundColor;

    /**
     * Only the child with id info_field is recolored; a card layout without that id is left
     * unchanged.
     */
    private static void updateCardBackgroundColor(ViewCardMain view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;

        if (view != null && view.findViewById(R.id.info_field) != null)
        	view.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        sDefaultBackgroundColor = ContextCompat.getColor(App.getContext(), R.color.main_dark_blue);
        sSelectedBackgroundColor = ContextCompat.getColor(App.getContext(), R.color.dark_turquoise);

        // The anonymous subclass hooks selection so the info field color follows setSelected,
        // applying the color before the superclass handles the state.
        ViewCardMain cardView = new ViewCardMain(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this, selected);
                super.setSelected(selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // Gives each new card the unselected color before any selection change reaches it.
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    	
    	// These are the defaults when no branch below matches: empty texts, no lock and no image
    	// URL, which ends in the placeholder resource.
    	final String message = "";
		String titleText = message;
		String contentText = message;
		boolean lock = false;
	    String manImage = null;

        ((ViewHolder) viewHolder).setItem(item);
        // A card without a channel logo shows none, and a pending logo load is cancelled.
        App.getPicasso().load((String) null).into(((ViewHolder) viewHolder).getCardView().getChannelIconImageView());
	    
	    // With a current program, the card shows the channel name over the program name and the
	    // program's recorded logo. Without one, it shows the channel description and the
	    // placeholder. Only available == 1 counts as unlocked.
	    if(item instanceof Channel) {
			Channel channel = (Channel) item;
			if(channel!=null) {
				Program program = channel.getCurrentProgramm();
				if(program!=null) {
					titleText = channel.name;
					contentText = program.name;
					if (program.logo_list!= null)
						manImage = program.logo_list.logo_recorded;
				} else {
					titleText = channel.name;
					contentText = channel.description;
					manImage = null;
				}
				if (channel.available != 1) lock = true; else lock = false;
				if (channel.logo_list != null && channel.logo_list.logo_big != null)
					((ViewHolder) viewHolder).updateChannelImageCardView(channel.logo_list.logo_big); 
				// Only when the player container holds exactly one child that is a
				// ViewPlayerLayout is that player told about the channel's current program.
				ViewGroup playerContainer = ((ViewHolder) viewHolder).mCardView.getPlayerContainer();
				if (playerContainer.getChildCount() > 0 && 
					playerContainer.getChildCount() == 1 &&
					playerContainer.getChildAt(0) instanceof ViewPlayerLayout) {
						ViewPlayerLayout view = (ViewPlayerLayout)playerContainer.getChildAt(0);
						view.updateCurrentProgramForChannel(channel);
				}
			}
		}
		// A program card takes its title and description from the program and is locked when App
		// reports its channel unavailable.
		if (item instanceof Program) {
			Program program = (Program) item; 
			((ViewHolder) viewHolder).setItem(program);
			if(program != null) {		
				titleText = program.name;
				contentText = program.description;
					if (program.logo_list!= null)
						manImage = program.logo_list.logo_recorded;
				if(!App.isChannelAvailable(program.getChannelId())) lock = true; else lock = false;
			}
			Channel channel;
			// The channel embedded in the program is used first; otherwise it is looked up by id.
			// A null result leaves the channel icon empty.
			if(program.channel != null) channel = program.channel;
			else channel = App.getChannelFromId(program.getChannelId());
			if (channel!=null && channel.logo_list != null && channel.logo_list.logo_big != null)
			((ViewHolder) viewHolder).updateChannelImageCardView(channel.logo_list.logo_big);
	    }
		// A package card shows its price concatenated into a string, with no currency or
		// formatting.
		if (item instanceof Packages) {
			Packages pack = (Packages) item;
			((ViewHolder) viewHolder).setItem(pack);
			if(pack != null) {
				titleText = pack.name;
				contentText = ""+pack.price;
				if(pack.logo != null && pack.logo.promo != null)
					manImage = pack.logo.promo;
			}
		}
		// Featured entries show only their name and always fall back to the placeholder image.
		if (item instanceof Featured) {
			Featured featured = (Featured) item;
			((ViewHolder) viewHolder).setItem(featured);
			if(featured != null) {		
				titleText = featured.name;
				contentText = "";
				manImage = null;
			}
		}
		
		// A plain string becomes a title-only card with the placeholder image.
		if (item instanceof String) {
			String text = (String) item;
			((ViewHolder) viewHolder).setItem(text);
			titleText = text;
			contentText = "";
		}
		
    		
    		((ViewHolder) viewHolder).mCardView.setTitleText(titleText);
    		((ViewHolder) viewHolder).mCardView.setContentText(contentText);
    		((ViewHolder) viewHolder).mCardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
			 
    		// A null URL maps to the placeholder resource. An empty URL goes to the string helper,
    		// which ignores it, so the view keeps its previous image.
    		if (manImage != null){
				((ViewHolder) viewHolder).updateMainImageCardView(manImage);
			}else{
				((ViewHolder) viewHolder).updateMainImageCardView(R.mipmap.placeholder_broadcast_item);		
			}
  		    ((ViewHolder) viewHolder).mCardView.getLockImageViewGroup().setVisibility((lock) ? View.VISIBLE:View.GONE);
   	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
	}

	@Override
	public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {

	}
	
	/**
	 * The holder casts its view to ViewCardMain, so only such views may be passed in, and it keeps
	 * the last item set while binding.
	 */
	public static class ViewHolder extends Presenter.ViewHolder {

		private ViewCardMain mCardView;
    	private Object item;
    	
        public Object getItem() {
			return item;
		}
		public void setItem(Object item) {
			this.item = item;
		}
		public ViewHolder(View view) {
            super(view);
            mCardView = (ViewCardMain) view;
		}
	    public ViewCardMain getCardView() {
	        return mCardView;
	    }
	    /**
	     * Null or empty URLs are skipped, leaving the image view as it was.
	     */
	    protected void updateMainImageCardView(String url) {
	    	if (url != null && !url.equals("")) {
	    		App.getPicasso().load(url).into(getCardView().getMainImageView());
	    	}
	    }
	    /**
	     * Resource id 0 is treated as no image and skipped.
	     */
	    protected void updateMainImageCardView(int resourseId) {
	    	if (resourseId != 0) {
	    		getCardView().getMainImageView().setImageResource(resourseId);
	    	}
	    }
	    protected void updateChannelImageCardView(String url) {
	    	if (url != null && !url.equals("")) {
	    		App.getPicasso().load(url).into(getCardView().getChannelIconImageView());
	    	}
	    }
	}
}
