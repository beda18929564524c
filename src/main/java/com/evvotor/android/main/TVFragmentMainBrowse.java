/*
 * Builds the leanback home browse screen as the view side of a PresenterBrowse. The presenter's
 * callbacks fill one rows adapter in a fixed chain: recommended, category, recorded, packages and
 * cabinet rows. Each update or error method here asks the presenter for the next step. Row
 * selection and clicks go to the presenter; selectChannel and unselectChannel start and stop a
 * preview player inside a channel card, and openCard starts the child activity for a clicked item.
 * State shared through App includes currentPath, the breadcrumb broadcast by sendChangePathEvent,
 * and the cached categories, recorded, packages and currentPackages.
 */
package com.evvotor.android.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.analytics.player.EventMiniPreviewStart;
import com.evvotor.android.analytics.promo.EventPromoPrompt;
import com.evvotor.android.analytics.promo.EventPromoRefused;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.packages.TVActivityPackagesDetail;
import com.evvotor.android.profile.TVActivityProfile;
import com.evvotor.android.program.TVActivityDetail;
import com.evvotor.android.recommended.ActivityRecommendedGrid;
import com.evvotor.android.search.ActivitySearch;
import com.evvotor.android.stream_settings.TVActivityStreamSettings;
import com.evvotor.android.support.TVActivitySupport;
import com.evvotor.android.views.ViewBaseCard;
import com.evvotor.android.views.ViewCardSimple;
import com.evvotor.android.views.ViewPlayerLayout;
import com.evvotor.tv.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TVFragmentMainBrowse extends BrowseFragment implements ViewBrowse
{
	private static final String TAG = "TVFragmentMainBrowse";
	/**
	 * Divisor for the background crop height in bgrTarget; with 1 the crop is square, so a 1280 px
	 * wide bitmap becomes 1280 x 1280.
	 */
	private double aspectRatio = 1;
	/**
	 * Used for two things: the fade-in time when a card is unselected, and the 1000 ms margin
	 * before a program's end at which a new current program is fetched.
	 */
	private static final int ANIMATION_DURATION_OFF = 1000;
	private static final int ANIMATION_DURATION_ON = 1200;
	/**
	 * Start delay of the fade-out in selectChannel, and the wait before unselectChannel removes
	 * the player views.
	 */
	private static final int ANIMATION_DELAY = 300;
	private PresenterBrowse presenter;

	/**
	 * Holds one ListRow per menu section and is created lazily by initAdapter. The first
	 * notifyAdapter call hands it to setAdapter, and onResume treats a non-null value as "rows
	 * already built".
	 */
	private ArrayObjectAdapter rowsAdapter;
	/**
	 * Shared by every row in rowsAdapter; each row brings its own card presenter through its own
	 * ArrayObjectAdapter.
	 */
	private ListRowPresenter listRowPresenter = new ListRowPresenter();
	private BackgroundManager mBackgroundManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		prepareBackgroundManager();
		setupUIElements();
		setupEventListeners();
		if (presenter == null)
			presenter = new PresenterBrowseImpl(this);
		
		// Starts the load chain. Each update or error callback below triggers the next step: the
		// promo action (its dialog's answer or loadNextAfterActions goes on), live, recommended,
		// categories, then current programs and recorded, then packages, then cabinet.
		presenter.getActions();
	}


    @Override
    public void onResume()
    {
        super.onResume();
        // Drops the breadcrumb left by openCard; the next row selection or header transition
        // rebuilds it.
        App.currentPath.clear();
		if (presenter == null)
			presenter = new PresenterBrowseImpl(this);
		presenter.onResume();
        App.log("TVFragmentMainBrowse", "categories.size "+App.categories.size());
        // Refreshes only once rows exist; on the first resume the chain started in
        // onActivityCreated builds them and calls these loads itself.
        if (rowsAdapter!=null){
            presenter.loadCurrentPrograms();
            presenter.loadRecorded();
        }
		prepareBackgroundManager();
        // Replaces the no-op listener set in setupEventListeners. When the headers close, the
        // breadcrumb becomes the header name last stored in category and is broadcast.
        browseTransitionListener = new BrowseFragment.BrowseTransitionListener() {
                @Override
                public void onHeadersTransitionStop(boolean withHeaders) {
                    super.onHeadersTransitionStop(withHeaders);
					presenter.OnHeadersTransitionStop(withHeaders);
                    if (!withHeaders) {
                        App.currentPath.clear();
                        App.currentPath.add(category);
                        App.sendChangePathEvent();
                    }
                }
            };
        setBrowseTransitionListener(browseTransitionListener);
		// Resets to the default drawable on each resume, so a background set from a program logo
		// does not persist after returning.
		setDefaultBackground();
    }

	@Override
	public void onStop()
	{
		// Paired with the attach in prepareBackgroundManager, which onResume runs again after a
		// stop.
		mBackgroundManager.release();
		super.onStop();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		presenter.onPause();
	}

	@Override
	public void loadNextAfterActions()
	{
		// Continues the load chain at the live row, the same step the promo dialog's dismiss and
		// cancel take.
		presenter.loadLive();
	}
	
	@Override
	public void selectChannel(final Presenter.ViewHolder newViewHolder)
	{
		// Only channel cards held by a PresenterCard get a preview. The title switches to a
		// single-line marquee, the still image fades out over 1200 ms after a 300 ms delay, and a
		// new ViewPlayerLayout is added to the card's player container to play channel.streamUrl.
		if (newViewHolder!=null)
			if (newViewHolder instanceof PresenterCard.ViewHolder)
			{
				final Presenter.ViewHolder viewHolder=newViewHolder;
				ViewCardMain viewCardMain = ((PresenterCard.ViewHolder)viewHolder).getCardView();
				if (((PresenterCard.ViewHolder)viewHolder).getItem() instanceof Channel) {
					Channel channel = (Channel) ((PresenterCard.ViewHolder) viewHolder).getItem();
					TextView contentTextView = viewCardMain.findViewById(R.id.content_text);
					contentTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					contentTextView.setSingleLine();
					ImageView mainImage = viewCardMain.getMainImageView();
					mainImage.animate().alpha(0).setDuration(ANIMATION_DURATION_ON).setStartDelay(ANIMATION_DELAY).start();
					final ViewPlayerLayout viewPlayerLayout = new ViewPlayerLayout(this.getActivity());
					if (viewPlayerLayout != null)
						if (((PresenterCard.ViewHolder) viewHolder).getItem() != null) {
							ViewGroup player_container = viewCardMain.getPlayerContainer();
							player_container.addView(viewPlayerLayout);
							String stSource = channel.streamUrl;
							viewPlayerLayout.updateCurrentProgramForChannel(channel);
							viewPlayerLayout.playStream(stSource);
							App.getInstance().registerEvent(new EventMiniPreviewStart(EventMiniPreviewStart.ContentType.LIVE, channel.getId()));
							// The player reports its channel back here. date_end is in seconds, so
							// it is scaled to ms and the check fires 1000 ms early. Example:
							// date_end 100 gives 100000 - 1000 = 99000; at now >= 99000 ms the
							// presenter fetches the next program, otherwise the progress bar is
							// updated.
							viewPlayerLayout.setUploadCurrentProgramListener(new ViewPlayerLayout.UploadCurrentProgramListener() {
								@Override
								public void upload(Channel channel) {
									if (channel==null||channel.getCurrentProgramm()==null)
										return;
									Program prog=channel.getCurrentProgramm();
									if (prog!=null){
										if (prog.date_end*1000L-ANIMATION_DURATION_OFF<= Calendar.getInstance().getTimeInMillis()){
											presenter.getCurrentProgramForChannel(newViewHolder);
										}else{
											viewPlayerLayout.setLiveProgress(prog);
										}
									}
								}
							});
							// The background follows the first listed program's recorded logo;
							// when there is no program or logo, the current background stays.
							if (channel.program_list!=null&& !channel.program_list.isEmpty()){
								Program prog=channel.program_list.get(0);
								if (prog.logo_list!=null&&prog.logo_list.logo_recorded!=null) {
									updateBackground(prog.logo_list.logo_recorded);
								}
							}
						}

				}
			}
	}

	/**
	 * load background image
	 * @param url
     */
	protected void updateBackground(String url) {
			App.getPicasso();
			// bgrTarget is a field rather than a local because Picasso keeps only a weak reference
			// to a Target, so an unreferenced local could be collected before the bitmap arrives.
			Picasso.with(getActivity()).load(url).into(bgrTarget);
	}

	protected void setDefaultBackground(){
		mBackgroundManager.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tv_main_back));
	}

	@Override
	public void unselectChannel(final Presenter.ViewHolder selectedViewHolder)
	{
		// Only when App's device check passes does this reverse selectChannel: the image fades
		// back over 1000 ms, the player views are removed 300 ms later, and the default background
		// returns.
		if (App.getInstance().isNexusPlayer())
		if (selectedViewHolder!=null&&selectedViewHolder instanceof PresenterCard.ViewHolder) {
            ImageView mainImage = ((PresenterCard.ViewHolder) selectedViewHolder).getCardView().getMainImageView();
            mainImage.animate().alpha(1).setDuration(ANIMATION_DURATION_OFF).start();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup player_container = ((PresenterCard.ViewHolder) selectedViewHolder).getCardView().getPlayerContainer();
					player_container.removeAllViews();
                }
            }, ANIMATION_DELAY);
			setDefaultBackground();
        }

	}

	/**
	 * open child activity by selected card
	 * @param item
	 * @param view
     */
	@Override
	public void openCard(Object item, BaseCardView view)
	{
		// The breadcrumb starts with the header name of every row that holds an item equal to the
		// clicked one, so a channel listed in two categories adds two names.
		List<String> path=new ArrayList<>();
		for (int i = 0; i < rowsAdapter.size(); i++) {
			ListRow row = (ListRow) rowsAdapter.get(i);
			ArrayObjectAdapter adapter = ((ArrayObjectAdapter) row
					.getAdapter());
			for (int j = 0; j < adapter.size(); j++) {
				Object current = adapter.get(j);
				if (current.equals(item)){
					path.add(row.getHeaderItem().getName());
				}
			}
		}

		if (item instanceof Channel)
		{
			ViewCardMain viewCardMain=((ViewCardMain)view);
			Channel channel=((Channel)item);
			// available == 1 opens the channel detail. Any other value opens the detail of the
			// package App.findPackageByChannelId finds for this channel.
			if (channel.available==1) {
				path.add(channel.name);
				Program prog = channel.getCurrentProgramm();
				App.setSelectedProgramIconDrawable(viewCardMain.getMainImage());
				// The card image and the current background are both stored in App before the
				// child activity starts.
				App.setBackgroundDrawable(mBackgroundManager.getDrawable());
				Intent intent = new Intent(getActivity(), TVActivityDetail.class);
				viewCardMain.getMainImageView().setVisibility(View.VISIBLE);
				// The shared-element transition uses the name "SHARED_ELEMENT_VIEW", so the
				// receiving layout must tag its view with the same name for the image to animate
				// across.
				Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
						viewCardMain.getMainImageView(),
						"SHARED_ELEMENT_VIEW").toBundle();
				intent.putExtra("CHANNEL_ID_KEY", channel.getId());
				if (prog != null) {
					intent.putExtra("PROGRAM_ID_KEY", prog.id);
					// The breadcrumb ends with the program id as a string, after the channel name.
					path.add(String.valueOf(prog.id));
				}
				App.currentPath.clear();
				App.currentPath.addAll(path);
				App.sendChangePathEvent();
				getActivity().startActivity(intent, bundle);
			}else{
				App.log("begin search package");
				App.currentPackages =App.findPackageByChannelId(channel.getId());
				// For a locked channel, the last collected row name is swapped for the packages
				// title, then the package name is added if one was found.
				if (!path.isEmpty())
					path.remove(path.size()-1);
				path.add(getString(R.string.packages_title));
				if (App.currentPackages!=null)
					path.add(App.currentPackages.name);
				Intent intent = new Intent(getActivity(), TVActivityPackagesDetail.class);
				App.setSelectedProgramIconDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.packages_list_item_bg));
				App.setBackgroundDrawable(null);
				viewCardMain.getMainImageView().setVisibility(View.VISIBLE);
				Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
						viewCardMain.getMainImageView(),
						"SHARED_ELEMENT_VIEW").toBundle();
				App.currentPath.clear();
				App.currentPath.addAll(path);
				App.sendChangePathEvent();
				getActivity().startActivity(intent, bundle);
				App.log("start new activity");
			}
		}
		// A featured card opens a grid whose request is rebuilt from plugin, method and the params
		// JSON serialized with toString. That JSON includes the "description" field added in
		// updateMenuRecomended.
		if (item instanceof Featured)
		{
			ViewCardSimple viewCardSimple=(ViewCardSimple)view;
			App.setSelectedProgramIconDrawable(viewCardSimple.getMainImage());
			App.setBackgroundDrawable(mBackgroundManager.getDrawable());
			Featured featured=(Featured)item;
			path.add(featured.name);
			Intent intent=new Intent(getActivity(),ActivityRecommendedGrid.class);
			intent.putExtra("PARAM_TITLE",featured.name);
			intent.putExtra("PARAM_PLUGIN",featured.plugin);
			intent.putExtra("PARAM_METHOD",featured.method);
			intent.putExtra("PARAM_REQUEST_PARAMS",featured.params.toString());
			App.currentPath.clear();
			App.currentPath.addAll(path);
			App.sendChangePathEvent();
			startActivity(intent);
		}
		if (item instanceof Program)
		{
			ViewBaseCard viewBaseCard = ((ViewBaseCard) view);
			viewBaseCard.getMainImageView().setVisibility(View.VISIBLE);
			Program program = (Program) item;
			path.add(program.name);
			Intent intent = new Intent(getActivity(), TVActivityDetail.class);
			App.setSelectedProgramIconDrawable(viewBaseCard.getMainImage());
			App.setBackgroundDrawable(mBackgroundManager.getDrawable());
			Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
					 viewBaseCard.getMainImageView(),
					"SHARED_ELEMENT_VIEW").toBundle();
			intent.putExtra("CHANNEL_ID_KEY", program.getChannelId());
			intent.putExtra("PROGRAM_ID_KEY", program.id);
			App.currentPath.clear();
			App.currentPath.addAll(path);
			App.sendChangePathEvent();
			getActivity().startActivity(intent, bundle);
		}
		// App.currentPackages is set before the packages detail starts, the same hand-off the
		// locked-channel branch uses.
		if (item instanceof Packages)
		{
			ViewCardSimple viewCardSimple=(ViewCardSimple)view;
			Packages package_=(Packages)item;
			path.add(package_.name);
			Intent intent = new Intent(getActivity(), TVActivityPackagesDetail.class);
			App.currentPackages=package_;
			App.setSelectedProgramIconDrawable(viewCardSimple.getMainImage());
			App.setBackgroundDrawable(null);
			viewCardSimple.getMainImageView().setVisibility(View.VISIBLE);
			Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
					viewCardSimple.getMainImageView(),
					"SHARED_ELEMENT_VIEW").toBundle();
			App.currentPath.clear();
			App.currentPath.addAll(path);
			App.sendChangePathEvent();
			getActivity().startActivity(intent, bundle);
		}
		// Cabinet cards are plain strings matched against localized titles. A string matching none
		// of the three still updates currentPath but sends no event and starts nothing.
		if (item instanceof String)
		{
			String menuItem=(String)item;
			App.currentPath.clear();
			App.currentPath.addAll(path);
			App.currentPath.add(menuItem);
			if (menuItem.equals(getString(R.string.about_nemo)))
			{
				Intent intent = new Intent(getActivity(), TVActivitySupport.class);
				App.sendChangePathEvent();
				getActivity().startActivity(intent);
			}
			else if(menuItem.equals(getString(R.string.profile_nemo)))
			{
				Intent intent=new Intent(getActivity(), TVActivityProfile.class);
				App.sendChangePathEvent();
				getActivity().startActivity(intent);
			}
			else if(menuItem.equals(getString(R.string.tv_settings_video_title)))
			{
				Intent intent=new Intent(getActivity(), TVActivityStreamSettings.class);
				App.sendChangePathEvent();
				getActivity().startActivity(intent);
			}
		}
	}

	/**
	 * Safe to call repeatedly; only the first call creates the adapter.
	 */
	public void initAdapter(){
        if (rowsAdapter == null)
            rowsAdapter = new ArrayObjectAdapter(listRowPresenter);
    }

	/**
	 * channel category rows
	 * @param categories
     */
	@Override
	public void updateMenuCategories(List<Category> categories)
	{		
		// Adds one row per category, in list order, with header ids counting from 1, so the third
		// category gets id 3. Each category's channel_list is iterated directly, so it must be
		// non-null.
		initAdapter();
		PresenterCard cardPresenter=new PresenterCard();
		int i=1;
		for (Category category:categories)
		{
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
					cardPresenter);
			List<Channel> channels=category.channel_list;
			for (Channel channel:channels)
					listRowAdapter.add(channel);
			HeaderItem header = new HeaderItem(i, category.name);
			i++;
			rowsAdapter.add(new ListRow(header, listRowAdapter));
		}
		// The new rows are shown first, then current programs and recorded programs are requested;
		// the recorded result continues the chain.
		notifyAdapter();
		presenter.loadCurrentPrograms();
		presenter.loadRecorded();
	}
	/**
	 * A negative position means the last row, e.g. -1 with 5 rows refreshes index 4. Nothing
	 * happens before the adapter is attached.
	 */
	private void notifyAdapter(int position){
		if (getAdapter()!=null) {
			if (position < 0) {
				position = rowsAdapter.size() - 1;
			}
			rowsAdapter.notifyArrayItemRangeChanged(position, 1);
		}
	}

	/**
	 * notify last item
	 */
	private void notifyAdapter(){
		// The first call attaches the adapter; later calls refresh only the last row, which
		// matches the callers that append a row at the end.
		if (getAdapter()==null)
			setAdapter(rowsAdapter);
		else {
			int position = rowsAdapter.size() - 1;
			rowsAdapter.notifyArrayItemRangeChanged(position, 1);
		}
	}

	@Override
	public void updateMenuCurrentPrograms(List<Channel> channels)
	{

        initAdapter();
        // Walks every channel card in every row and looks up the fresh channel with the same id. A
        // channel listed in several rows is handled at each occurrence.
        for (int i=0;i<rowsAdapter.size();i++) {
			ListRow row = (ListRow)rowsAdapter.get(i);
			ArrayObjectAdapter listRowAdapter =(ArrayObjectAdapter)row.getAdapter();
			for (int j = 0; j< listRowAdapter.size(); j++)
			{
				Object object = listRowAdapter.get(j);
				if (object instanceof Channel)
				{
					Channel channel = (Channel) object;
					boolean isFound = false;
					for (Channel ch_current : channels) {
						if (ch_current.getId()== channel.getId())
						{
							if (channel.program_list!=null&&channel.program_list.size()!=0)
							{
								// A channel is only re-bound when its first program id has
								// changed, when the new list is empty, or when it had no programs
								// before. isFound stays false
								// otherwise, so unchanged cards are not redrawn.
								if (ch_current.program_list==null||ch_current.program_list.isEmpty()||ch_current.program_list.get(0).id!=channel.program_list.get(0).id)
								{

									channel.program_list = ch_current.program_list;
									isFound = true;
								}
								}else{
								// When the card had no programs, it always takes the new list and
								// is re-bound, even if the new list is also empty.
								channel.program_list = ch_current.program_list;
								isFound = true;
							}
							break;
						}
					}
					if (isFound){
						// replace rebinds the card in place. The same object is also written into
						// App.categories so later rebuilds from the cache show the new programs.
						listRowAdapter.replace(j, channel);
						//run cycle to find channel in categories to keep updated category object
						for (int k = 0; k< App.categories.size(); k++) {
							Category cat=App.categories.get(k);
							for (int l = 0; l < cat.channel_list.size(); l++) {
								Channel chan = cat.channel_list.get(l);
								if (chan.getId() ==channel.getId()) {
									App.categories.get(k).channel_list.set(l, channel);
									break;
								}
							}
                        }
					}
				}


			}

		}
	}

	/**
	 * show alert image that is loaded from server and allow to activate action
	 * @param action
     */
	@Override
	public void showActionsImage(final Actions action)
	{
		// Logs the prompt, then shows a dialog built from action.assets.activated. The activate
		// button logs the press, asks the presenter to activate the action, and closes the dialog.
		App.getInstance().registerEvent(new EventPromoPrompt(action.id));
		final FragmentActionDialog f = FragmentActionDialog.newInstance(action.assets.activated);
		f.setThanksButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.ACTIVATE_ACTION.toString()));
				presenter.activateAction(action.id);
				f.dismiss();				
			}
		});
		// Both dismiss and cancel continue the chain at loadLive; only cancel also logs a refusal.
		f.onCancel(new DialogInterface() 
		{
			@Override
			public void dismiss() 
			{
				presenter.loadLive();
			}
			
			@Override
			public void cancel() 
			{	
				App.getInstance().registerEvent(new EventPromoRefused(action.id));
				presenter.loadLive();
			}
		});
		f.show(this.getFragmentManager(),
				"FragmentActionDialog");
	}

	@Override
	public void updateMenuRecomended(List<Featured> featureds,String type) {
		// Builds a single row titled with type and header id 0. An empty list adds no row, but the
		// chain still moves on below.
		initAdapter();
		PresenterCardSimple presenterCardSimple = new PresenterCardSimple();
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenterCardSimple);
		for (Featured f:featureds)
		{
			// Adds "description" to the request fields in each item's params, changing the
			// Featured object in place before openCard serializes it.
			JsonArray fieldsArray=f.params.getAsJsonArray("fields");
			if (fieldsArray!=null) {
				JsonPrimitive element=new JsonPrimitive("description");
				fieldsArray.add(element);
			}
			App.log(TAG,"featureds "+f.name);
			listRowAdapter.add(f);
		}
		if (listRowAdapter.size()>0) {
			HeaderItem header = new HeaderItem(0, type);
			rowsAdapter.add(new ListRow(header, listRowAdapter));
			notifyAdapter();
		}
		// type picks the next step: the live recommendation goes on to general recommendations;
		// general recommendations go on to categories, from App's cache when it is non-empty,
		// otherwise from the presenter. Any other type ends the chain here.
		if (type.equals(getString(R.string.recomended_live)))
			presenter.loadRecommended();
		else  if (type.equals(getString(R.string.recomended)))
		{
			if (App.categories != null && App.categories.size() > 0) {
				updateMenuCategories(App.categories);
			} else {
				presenter.loadCategories();
			}
		}
	}

	/**
	 * represent program as a menu item
	 * @param programs
     */
	@Override
	public void updateProgramList(List<Program> programs)
	{
        initAdapter();
		// App.recorded is replaced with the new list before the row is built.
		App.recorded.clear();
		App.recorded.addAll(programs);
		PresenterCard cardPresenter=new PresenterCard();
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
				cardPresenter);
		for (Program p:programs)
		{
			listRowAdapter.add(p);
		}
		boolean isRecordedExists=false;
		for (int i=0;i<rowsAdapter.size();i++) {
			ListRow row = (ListRow)rowsAdapter.get(i);
			// The recorded row is found by its localized header. It is replaced only when the item
			// count changed, and removed when the new list is empty.
			if (row.getHeaderItem().getName().equals(getString(R.string.recorded))) {
				isRecordedExists = true;
				if (listRowAdapter.size()>0) {
					if (row.getAdapter().size()!=listRowAdapter.size()) {
						rowsAdapter.replace(i, new ListRow(row.getHeaderItem(), listRowAdapter));
					}
				}else{
					rowsAdapter.removeItems(i, 1);
				}
				notifyAdapter(i);
				break;
			}

		}
		if (!isRecordedExists&& listRowAdapter.size()>0)
		{
			// The new row's header id is the current row count. With up to 10 rows it is appended;
			// with more it goes before the last row, e.g. with 12 rows it is inserted at index 11.
			HeaderItem header = new HeaderItem(rowsAdapter.size(), getString(R.string.recorded));
			if (rowsAdapter.size()<=10) {
				rowsAdapter.add(new ListRow(header, listRowAdapter));
			}else
					rowsAdapter.add(rowsAdapter.size()-1, new ListRow(header, listRowAdapter));
			notifyAdapter();
		}
		// The chain continues with packages whether or not the recorded row changed.
		presenter.loadPackages();
	}

	@Override
	public void updateMenuPackages(List<Packages> packages)
	{
        initAdapter();
        // Owned packages sort first. Collections.sort is stable, so order within each group is
        // kept: [A not owned, B owned, C not owned] becomes [B, A, C]. The sorted list object
        // itself is stored in App.packages.
        Collections.sort(packages,new Comparator<Packages>(){
			@Override
			public int compare(Packages package1, Packages package2) {
				if (package1.have&&!package2.have) 
					return -1;
				if (!package1.have&&package2.have) 
					return 1;
				else return 0;
			}
		});
		App.packages=packages;
		PresenterCardSimple cardTarifsPresenter=new PresenterCardSimple();
		ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
				cardTarifsPresenter);
		for (Packages t:packages)
		{
			listRowAdapter.add(t);
		}
		boolean isPackagesExists=false;
		for (int i=0;i<rowsAdapter.size();i++) {
			ListRow row = (ListRow)rowsAdapter.get(i);
			if (row.getHeaderItem().getName().equals(getString(R.string.packages_title))) {
				isPackagesExists = true;
				if (listRowAdapter.size()>0) {
					ArrayObjectAdapter adapter=(ArrayObjectAdapter)row.getAdapter();
					// A different count replaces the whole row. With the same count, items are
					// compared by index and only those whose owned flag changed are replaced and
					// redrawn.
					if (listRowAdapter.size()!=adapter.size())
					{
						rowsAdapter.replace(i, new ListRow(row.getHeaderItem(), listRowAdapter));
						notifyAdapter(i);
					}else
					{
						//just update items
						for (int j=0;j<adapter.size();j++)
						{
							Packages p1=(Packages)adapter.get(j);
							Packages p2=(Packages)listRowAdapter.get(j);
							if (p1.have != p2.have)
							{
								adapter.replace(j, listRowAdapter.get(j));
								adapter.notifyArrayItemRangeChanged(j,1);
							}
						}
					}
				}else{
					rowsAdapter.removeItems(i, 1);
				}
				break;
			}
		}
		if (!isPackagesExists)
		{
			HeaderItem header = new HeaderItem(rowsAdapter.size(), getString(R.string.packages_title));
			rowsAdapter.add(new ListRow(header, listRowAdapter));
			notifyAdapter();
		}
		// Cabinet data is requested after packages, the last step of the chain.
		presenter.loadCabData();
	}

	@Override
	public void updateCabMenu(List<String> cabData) {
		// The cabinet row is added only once; later calls find it by header and leave its items
		// unchanged.
		boolean isCabExists=false;
		for (int i=0;i<rowsAdapter.size();i++) {
			ListRow row = (ListRow)rowsAdapter.get(i);
			if (row.getHeaderItem().getName().equals(getString(R.string.cabinet_title))) {
				isCabExists = true;
			}
		}
		if (!isCabExists) {
			initAdapter();
			PresenterCardSimple cardCabPresenter = new PresenterCardSimple();
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(
					cardCabPresenter);
			for (String cabItem : cabData) {
				listRowAdapter.add(cabItem);
			}

			HeaderItem header = new HeaderItem(rowsAdapter.size(), getString(R.string.cabinet_title));
			rowsAdapter.add(new ListRow(header, listRowAdapter));
			notifyAdapter();
		}
	}

	@Override
	public void removeFromRecordSuccess()
	{
	}

	/**
	 * on LiveError action load recommended
	 * @param throwable
     */
	@Override
	public void loadLiveError(Throwable throwable) {
		// A failed live load skips to general recommendations, so the live row is simply absent.
		presenter.loadRecommended();
	}

	/**
	 * on loadRecommendedError action load struct from cache
	 * @param throwable
     */
	@Override
	public void loadRecommendedError(Throwable throwable) {
		// Same fallback as the recommended branch of updateMenuRecomended: use the cached
		// categories when present, otherwise load them.
		if (App.categories != null && App.categories.size() > 0) {
			updateMenuCategories(App.categories);
		} else {
			presenter.loadCategories();
		}
	}

	@Override
	public void loadCategoriesError(Throwable throwable) {
		// Without categories there is no current-programs step, so the chain goes straight to
		// recorded programs.
		presenter.loadRecorded();
	}

	/**
	 * Nothing follows from here because updateMenuCategories has already requested recorded
	 * programs.
	 */
	@Override
	public void loadCurrentProgramsError(Throwable throwable){

	}

	/**
	 * on error just ignore loadRecorded step and go further to loadPackages
	 * @param throwable
     */
	@Override
	public void loadRecordedError(Throwable throwable)
	{
		presenter.loadPackages();
	}

	@Override
	public void loadPackagesError(Throwable throwable)
	{
		// A packages failure still lets the cabinet row load.
		presenter.loadCabData();
	}
	
	/**
	 * load channel categories
	 */
	private void loadVideoData()
	{
		// Replaces the presenter and loads only the categories, without the actions, live or
		// recommended steps.
		presenter = new PresenterBrowseImpl(this);
		presenter.loadCategories();
	}
	
	/**
	 * prepare background fragment
	 */
	private void prepareBackgroundManager()
	{
		mBackgroundManager = BackgroundManager.getInstance(getActivity());
		// Called from both onActivityCreated and onResume; leanback 1.0 refuses a second attach.
		if (!mBackgroundManager.isAttached())
			mBackgroundManager.attach(getActivity().getWindow());
	}
	/**
	 * setup UI elements
	 */
	@SuppressWarnings("deprecation")
	private void setupUIElements()
	{
		// Sets the logo badge, shows the headers column with back returning to it, and applies the
		// brand and search colors.
		setBadgeDrawable(getResources().getDrawable(
				R.mipmap.app_nemo_logo));
       setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        
        setBrandColor(getResources().getColor(R.color.main_menu_color));
        setSearchAffordanceColor(getResources().getColor(R.color.search_color));
	}

	/**
	 * set events for UI elements
	 */
	private void setupEventListeners()
	{
		setOnItemViewSelectedListener(getDefaultItemSelectedListener());
		setOnItemViewClickedListener(getDefaultItemClickedListener());
		setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.SEARCH.toString()));
				startActivity(new Intent(getActivity(), ActivitySearch.class));
			}
		});
        // An empty transition listener is set here; onResume installs the one that updates the
        // breadcrumb.
        setBrowseTransitionListener(new BrowseTransitionListener());
	}

	protected OnItemViewSelectedListener getDefaultItemSelectedListener() {
		return new OnItemViewSelectedListener() {
			
			@Override
			public void onItemSelected(Presenter.ViewHolder viewHolder, Object item,
					RowPresenter.ViewHolder viewHolder2, Row row) {
                // prevSelectedRow limits breadcrumb resets to changes of row, not of card within a
                // row. The event is sent only while the headers are hidden. category is refreshed
                // on every selection for the header transition listener.
                if (row!=null) {
                    if (!row.equals(prevSelectedRow)) {
                        prevSelectedRow = row;
                        List<String> path = new ArrayList<>();
                        path.add(row.getHeaderItem().getName());
                        App.currentPath.clear();
                        App.currentPath.addAll(path);
                        if (!TVFragmentMainBrowse.this.isShowingHeaders()) {
                            App.sendChangePathEvent();
                        }
                    }
                    category = row.getHeaderItem().getName();
                }
				// Card selection is passed to the presenter for previews only when App's device
				// check passes.
				if (presenter!=null&&App.getInstance().isNexusPlayer())
					presenter.OnItemViewSelected(viewHolder);
			}
		};
	}

	private Target bgrTarget = new Target() {
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// The load finishes asynchronously, so recycled or zero-width bitmaps and a finishing
			// activity are ignored.
			if (bitmap != null && !bitmap.isRecycled()&&bitmap.getWidth()>0&&getActivity()!=null&&!getActivity().isFinishing()){
				//extract thumbnail linked with ratio
				Bitmap miniatura=ThumbnailUtils.extractThumbnail(bitmap,bitmap.getWidth(),(int)(bitmap.getWidth()/aspectRatio));
				mBackgroundManager.setBitmap(miniatura);
			}
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {

		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {

		}
	};

	/**
	 * Header name of the last selected row, used as the breadcrumb when the headers close.
	 */
	private String category;
	private BrowseTransitionListener browseTransitionListener;

	protected OnItemViewClickedListener getDefaultItemClickedListener() {
		return new OnItemViewClickedListener() {

			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
					RowPresenter.ViewHolder rowViewHolder, Row row) {
				// Every click is logged first. Holders from PresenterCardSimple are cast to
				// ViewCardSimple and all others to ViewCardMain before the presenter receives
				// them.
				App.getInstance().registerEvent(new EventButtonAction(EventButtonAction.ButtonIds.CARD_CLICKED.toString()));
				if (presenter!=null) {
					if (itemViewHolder instanceof PresenterCardSimple.ViewHolder) {
						ViewCardSimple viewCardSimple = (ViewCardSimple) (itemViewHolder.view);
						presenter.OnItemViewClicked(item, viewCardSimple);
					} else {
						ViewCardMain viewCardMain = (ViewCardMain) (itemViewHolder.view);
						presenter.OnItemViewClicked(item, viewCardMain);
					}
				}
			}
		};
	}
	/**
	 * Last row seen by the selection listener; compared with equals to detect a row change.
	 */
	private Row prevSelectedRow;
}
