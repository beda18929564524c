/*
 * Drives a phone screen with a channel list, the selected channel's programme guide and a detail
 * panel for either a channel or one programme. updateItems builds the channel list from
 * App.categories for the chosen category. A channel click fills the channel panel and asks the
 * presenter for that channel's programmes. updateProgramListForChannel lays them out in day groups
 * and then requests the record list, which setupDetailsProgram uses either to refresh list marks
 * or to fill the programme panel. The fields selectedChannel and selectedProgram hold the current
 * choice, and every answer is checked against them. Record buttons stay disabled from their click
 * until addToRecordSuccess, removeFromRecordSuccess or showError runs.
 */
package com.evvotor.android.program;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.api.models.SuccessfulAnswerWithTime;
import com.evvotor.android.main.PhoneFragmentBase;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Several ViewProgram methods have empty bodies here, so calls to them change nothing on this
 * screen.
 */
public class PhoneFragmentProgramm extends PhoneFragmentBase implements ViewProgram {

	private static final String TAG = PhoneFragmentProgramm.class.getSimpleName();
	

	private RecyclerView channelRecyclerView;
	private RecyclerView programmRecyclerView;

	private Button programmAddPackButton;
	private Button programmAddToRecordButton;
	private Button programmRemoveFromRecordButton;

	private Button programmPlayButton;
	private TextView programmDecsriptionTextView;
	private TextView programmTitleTextView;
	
	/**
	 * Created in onCreate with this fragment as its view; every data load and every record change
	 * goes through it.
	 */
	private PresenterProgram presenterProgram;

	private ViewGroup rootView;

	/**
	 * Set when a channel is clicked; answers for any other channel are dropped by
	 * updateProgramListForChannel.
	 */
	private Channel selectedChannel;
	/**
	 * Cleared to null on each channel click and set on a programme click; while it is null,
	 * setupDetailsProgram only refreshes list marks.
	 */
	private Program selectedProgram;

	/**
	 * The argument bundle is empty; all state comes from App and the presenter.
	 */
	public static PhoneFragmentProgramm newInstance() {
		PhoneFragmentProgramm fragment = new PhoneFragmentProgramm();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance, with its presenter and selection, is kept across configuration changes,
		// while onCreateView builds fresh views each time.
		setRetainInstance(true);
		presenterProgram  = new PresenterProgramImpl(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Every other method finds its views through rootView, so it must be inflated before any
		// presenter answer arrives.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_phone_programm, container, false);
		
		channelRecyclerView = rootView.findViewById(R.id.phone_channel_recyclerview);
		channelRecyclerView.setHasFixedSize(true);
		LinearLayoutManager channelLayoutManager = new LinearLayoutManager(getActivity());
		channelLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		channelRecyclerView.setLayoutManager(channelLayoutManager);
		channelRecyclerView.setItemAnimator(new DefaultItemAnimator());

		programmRecyclerView = rootView.findViewById(R.id.phone_program_recyclerview);
		programmRecyclerView.setItemAnimator(new DefaultItemAnimator());
		LinearLayoutManager programmLayoutManager = new LinearLayoutManager(getActivity());
		programmLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		programmRecyclerView.setHasFixedSize(true);
		programmRecyclerView.setLayoutManager(programmLayoutManager);

		programmTitleTextView = rootView.findViewById(R.id.phone_programm_title_text);
		programmDecsriptionTextView = rootView.findViewById(R.id.phone_program_decsription_text);
		programmPlayButton = rootView.findViewById(R.id.phone_program_play_button);
		programmAddPackButton = rootView.findViewById(R.id.phone_program_add_pack_button);
		programmAddToRecordButton = rootView.findViewById(R.id.phone_program_add_to_record_button);
		programmRemoveFromRecordButton = rootView.findViewById(R.id.phone_program_remove_from_record_button);

		// Reload repeats the programme click for the current programme, with no image, and only
		// while the selected channel has available == 1.
		Button programmReloadInfoButton = rootView.findViewById(R.id.phone_program_reload_info_button);
		programmReloadInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedProgram != null && selectedChannel != null && selectedChannel.available == 1) {
					presenterProgram.OnProgrammItemClicked(selectedProgram, null);
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void updateItems() {
		
		App.log("LOAD VIEW PAGE",  "PhoneFragmentProgramm updateItems()");
		// Without categories the screen has nothing to show, so the activity is closed, or the
		// call just returns if the fragment is detached.
		if(App.categories == null || App.categories.isEmpty() || getActivity() == null) {
			App.log(TAG, "App.categories == null || App.categories.isEmpty()");
			if(getActivity() != null) {
				getActivity().finish();
			}
			return;
		}
		
		// Index 0 is the all-channels entry and category i sits at index i + 1, which is why
		// selectedCategoryIndex - 1 is used below.
		ArrayList<String> categoryNames = new ArrayList<>();
		categoryNames.add(getActivity().getString(R.string.all_channels_category_title));
		for (Category category : App.categories) {
			categoryNames.add(category.name);
		}
		setCategoriesName(categoryNames);
		
		
		List<Channel> channels = new ArrayList<>();
		// With 3 categories, index 3 passes (3 > 2) and reads categories.get(2); index 0 merges
		// every category, so a channel listed in two categories appears twice; index 4 fails (3 >
		// 3) and leaves the list empty.
		if(App.categories != null && App.categories.size() > (selectedCategoryIndex - 1)) {
			if(selectedCategoryIndex > 0) {
				channels.addAll(App.categories.get(selectedCategoryIndex - 1).channel_list);
			} else {
				for (Category category : App.categories) {
					channels.addAll(category.channel_list);
				}
			}
		}
		
		// Channels with available == 1 go before those with available == 0, and every other pair
		// compares equal, so the stable Collections.sort keeps their category order.
		Collections.sort(channels, new Comparator<Channel>() {
			@Override
			public int compare(Channel lhs, Channel rhs) {
				int result = 0;
				if (lhs.available == 1 && rhs.available == 0) {
					result = -1;
				} else if (lhs.available == 0 && rhs.available == 1) {
					result = 1;
				}
				return result;
			}
		});
		
		// Position of the previous channel in the rebuilt list as found by indexOf, handed to the
		// adapter and used to scroll back to it.
		int selectedPosition = 0;
		if(selectedChannel != null) {
			selectedPosition = channels.indexOf(selectedChannel);
		}
		
		// The click shows the channel panel and the list progress and then requests programmes;
		// selectedChannel is set after the request and selectedProgram is cleared.
		PhoneAdapterChannelList phoneAdapterChannelList = new PhoneAdapterChannelList(getActivity(), channels, new Utils.OnRecyclerItemClickListener() {
			@SuppressWarnings({"ConstantConditions"})
			@Override
			public void onRecyclerItemClick(View view, Object o) {
				App.getInstance().registerEvent(
						new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
								EventButtonAction.ButtonIds.SELECT_CHANNEL.toString()));
				if (o instanceof Channel) {
					Channel channel = (Channel) o;
					fillInfoChannel(channel);
					showProgrammListProgressBar(true);
					presenterProgram.loadProgrammList(channel);
					selectedChannel = channel;
					selectedProgram = null;
				}
			}
		}, selectedPosition);

		channelRecyclerView.setAdapter(phoneAdapterChannelList);
		channelRecyclerView.scrollToPosition(selectedPosition);
	}
	
	@Override
	public void setCategoriesName(ArrayList<String> categoriesName) {
		this.categoryNames = categoriesName;
	}
	
	@Override
	public void setCategory(int selectedCategoryIndex) {
		App.getInstance().registerEvent(
				new EventButtonAction(getClass().getSimpleName() +
						EventButtonAction.ButtonIds.SET_CATEGORY.toString()));
		String oldSelectedCategoryName = getSelectedCategoryName();
		super.setCategory(selectedCategoryIndex);
		if(!oldSelectedCategoryName.equals(getSelectedCategoryName())) {
			App.currentPath.clear();
			App.currentPath.add("TV");
			App.currentPath.add("epg");
			App.currentPath.add(getSelectedCategoryName());
			App.sendChangePathEvent();
		}
	}

	@Override
	public void onResume() {
		// The presenter follows the fragment's resume and pause; the channel list is rebuilt when
		// the selected channel has no current programme.
		super.onResume();
		if(presenterProgram != null)
			presenterProgram.onResume();

		if(selectedChannel != null && selectedChannel.getCurrentProgramm() == null) {
			updateItems();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(presenterProgram != null)
			presenterProgram.onPause();
	}

	@Override
	public void selectProgramm(Program program, ImageView itemImage) {
		App.getInstance().registerEvent(
				new EventButtonAction(getClass().getSimpleName() +
						EventButtonAction.ButtonIds.SELECT_PROGRAM.toString()));

		if(program != null) {
			showProgrammInfoProgress(true);
			presenterProgram.loadRecoredList();
		}
	}

	@Override
	public void updateProgramList(List<Program> programList) {
	}

	@Override
	public void updateProgramListForChannel(final Channel channel) {

		// An answer for a channel that is no longer the selected one is dropped.
		if (channel != null && (selectedChannel == null || channel.getId() != selectedChannel.getId())) return;

		if(channel == null || channel.program_list == null || channel.program_list.isEmpty()) {
			showProgrammListProgressBar(false);
			showProgrammListEnabled(false);

		} else {

			// The programmes are stored both on the selected channel and on App's channel with the
			// same id, so later lookups through App see them.
			selectedChannel.program_list = channel.program_list;

			Channel channelDataFromApp = App.getChannelFromId(channel.getId());
			channelDataFromApp.program_list =  channel.program_list;

			Utils.OnRecyclerItemClickListener onRecyclerItemClickListener = null;

			// Holds date header strings and Program objects interleaved, and index counts both
			// kinds, so currentProgrammPos is an adapter position.
			final ArrayList<Object> items = new ArrayList<Object>();

			Program currentProgramm = selectedChannel.getCurrentProgramm();
			int currentProgrammPos = 0;
			int index = 0;
			int currentProgrammDate = -1;
			for (Program program : selectedChannel.program_list) {
				// Entries with id 0 are skipped and never start a date header.
				if(program.id == 0) continue;

				Calendar programCalendar = Calendar.getInstance();
				// date_start is in seconds; rows are grouped by DAY_OF_YEAR in the device's
				// default time zone.
				programCalendar.setTimeInMillis(program.date_start*1000L);
				int day = programCalendar.get(Calendar.DAY_OF_YEAR);

				// a date header starts each new day
				if(day != currentProgrammDate) {
					currentProgrammDate = day;
					String datePrefix = Utils.getDateWithDay(program.date_start);
					items.add(datePrefix);
					index++;
				}

				items.add(program);
				// Example: two programmes on day A and one on day B give [headerA, p1, p2,
				// headerB, p3]; if p3 is current, currentProgrammPos is 4.
				if(currentProgramm != null && currentProgramm.id == program.id)
					currentProgrammPos = index;

				index++;
			}

			// Only available channels get a click listener; otherwise null is passed to the
			// adapter.
			if(selectedChannel.available == 1) {
				onRecyclerItemClickListener = new Utils.OnRecyclerItemClickListener() {
					@Override
					public void onRecyclerItemClick(View v, Object object) {
						if(object instanceof Program) {
							Program programm = (Program) object;
							// Availability is checked again at click time, since selectedChannel
							// may have changed after the listener was made.
							if(selectedChannel != null && selectedChannel.available == 1) {

								selectedProgram = programm;
								presenterProgram.OnProgrammItemClicked(programm, null);
							}
						}
					}
				};
			}

			PhoneAdapterProgramList programListAdapter = new PhoneAdapterProgramList(
					getActivity(), items, onRecyclerItemClickListener, currentProgramm);
			programmRecyclerView.setAdapter(programListAdapter);
			// Scrolls to the row before the current programme; in the example above that is
			// position 3, so day B's header shows above p3.
			programmRecyclerView.scrollToPosition(currentProgrammPos-1);

			// The record list answer goes to setupDetailsProgram, which puts record marks on the
			// new list.
			presenterProgram.loadRecoredList();
		}
	}

	@Override
	public void setupDetailsProgram(final List<Program> recordList) {

		if(selectedProgram == null || selectedChannel == null
				|| selectedProgram.getChannelId() != selectedChannel.getId()) {

			PhoneAdapterProgramList phoneAdapterProgramList
					= (PhoneAdapterProgramList) programmRecyclerView.getAdapter();

			if(phoneAdapterProgramList != null) {
				phoneAdapterProgramList.setRecordedProgramList(recordList);
				phoneAdapterProgramList.notifyDataSetChanged();
			}
			showProgrammListProgressBar(false);
			return;
		}

		showProgrammInfoProgress(false);
		showProgrammListProgressBar(false);
		rootView.findViewById(R.id.program_info_layout).setVisibility(View.VISIBLE);
		
		TextView tagslabel = rootView.findViewById(R.id.phone_programm_tags_text);
		// Parts are joined with ", " only between non-empty parts: year 2010, tags [Drama, Comedy]
		// and rating 16 give "2010, Drama, Comedy, 16+".
		String tagsAndYear = "";
		if(selectedProgram.year > 0) {
			tagsAndYear += String.valueOf(selectedProgram.year);
		}
		if(selectedProgram.getTagList() != null) {
			String genre = TextUtils.join(", ", selectedProgram.getTagList()); 
			tagsAndYear += (tagsAndYear.isEmpty() ? genre : ", " + genre);
		}
		if(selectedProgram.rating_age != 0) {
			String stringRestrict = String.valueOf(selectedProgram.rating_age) + "+";
			tagsAndYear += (tagsAndYear.isEmpty() ? stringRestrict : ", " + stringRestrict);
		}
		tagslabel.setText(tagsAndYear);
		
		TextView duration = rootView.findViewById(R.id.phone_program_duration_text);
		// duration is taken as seconds and divided as a whole number: 5400 shows "90 мин.", and 59
		// shows "00 мин." because of %02d.
		long durationSeconds = selectedProgram.duration;
		String time = String.format(Locale.getDefault(), "%02d мин.", durationSeconds /60);
		duration.setText(time);
		
		
		programmTitleTextView.setText(selectedProgram.name);
		// Removes the lock icon that fillInfoChannel may have put on the title.
		programmTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		programmDecsriptionTextView.setText(selectedProgram.description);

		// All four buttons are hidden first, and the checks below show only the ones that fit this
		// programme.
		programmAddPackButton.setVisibility(View.GONE);
		programmAddToRecordButton.setVisibility(View.GONE);
		programmRemoveFromRecordButton.setVisibility(View.GONE);
		programmPlayButton.setVisibility(View.GONE);

		programmAddToRecordButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void onClick(View v) {
				App.getInstance().registerEvent(
						new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
								EventButtonAction.ButtonIds.DETAIL_SET_TO_RECORD.toString()));
				// The button stays disabled until addToRecordSuccess or showError re-enables it.
				// The list mark is set before the server answers, so the list does not wait for that callback. The
				// programme is marked as recording, as on TV, since it has not been shown yet.
				programmAddToRecordButton.setEnabled(false);
				presenterProgram.addToRecord(selectedProgram.id);
				// The progress shown here is hidden again at the end of this same handler, before
				// the server answers.
				showProgrammListProgressBar(true);

				PhoneAdapterProgramList phoneAdapterProgramList = (PhoneAdapterProgramList) programmRecyclerView.getAdapter();
				if(phoneAdapterProgramList != null) {
					selectedProgram.setRecordStatus(Program.StatusRecorded.RECORDING);
					phoneAdapterProgramList.addToRecordedProgramList(selectedProgram);
					phoneAdapterProgramList.notifyDataSetChanged();
				}
				showProgrammListProgressBar(false);
			}
		});
		programmRemoveFromRecordButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("ConstantConditions")
			@Override
			public void onClick(View v) {
				App.getInstance().registerEvent(
						new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
								EventButtonAction.ButtonIds.DETAIL_UNSET_FROM_RECORD.toString()));
				// It is re-enabled in removeFromRecordSuccess or showError. The list mark is
				// cleared before the server answers.
				programmRemoveFromRecordButton.setEnabled(false);
				presenterProgram.removeFromRecord(selectedProgram.id);
				// As with adding, the progress is shown and hidden within this click.
				showProgrammListProgressBar(true);

				PhoneAdapterProgramList phoneAdapterProgramList = (PhoneAdapterProgramList) programmRecyclerView.getAdapter();
				if(phoneAdapterProgramList != null) {
					selectedProgram.setRecordStatus(Program.StatusRecorded.AVAILABLE);
					phoneAdapterProgramList.removeFromRecordedProgramList(selectedProgram);
					phoneAdapterProgramList.notifyDataSetChanged();
				}
				showProgrammListProgressBar(false);
			}
		});

		long program_start = selectedProgram.date_start;
		long program_end = selectedProgram.date_end;

		// Recorded or recording programmes from the record list get the remove button; the
		// recordable branch further down can still swap it back to add.
		if(selectedProgram.isInRecorded(recordList)) {
			if(selectedProgram.isRecorded()) {
				programmAddToRecordButton.setVisibility(View.GONE);
				programmRemoveFromRecordButton.setVisibility(View.VISIBLE);

			} else if(selectedProgram.isRecording()) {
				programmAddToRecordButton.setVisibility(View.GONE);
				programmRemoveFromRecordButton.setVisibility(View.VISIBLE);
			}
		}

		// Branches are tried in order: ended and on an auto catch-up channel or recorded plays the
		// archive; running now plays the live stream; recordable and not ended shows add;
		// recording and ended plays the archive.
		if(Utils.isEpgInPast(program_end) && (selectedChannel.isAUTOCatchupType() || selectedProgram.isRecorded())) {
			// The play button appears only when App reports the programme's channel as available.
			if(App.isChannelAvailable(selectedProgram.getChannelId())) {
				programmPlayButton.setVisibility(View.VISIBLE);
				programmPlayButton.setOnClickListener(getPlayButtonListener(false));
			}
			
		} else if (Utils.isCurrentEpg(program_start, program_end)) {
			if(App.isChannelAvailable(selectedProgram.getChannelId())) {
				programmPlayButton.setVisibility(View.VISIBLE);
				programmPlayButton.setOnClickListener(getPlayButtonListener(true));
			}
			
		} else if (selectedProgram.isAvailableForRecording() && !Utils.isEpgInPast(program_end)) {
			programmAddToRecordButton.setVisibility(View.VISIBLE);
			programmRemoveFromRecordButton.setVisibility(View.GONE);
			
		} else if(selectedProgram.isRecording() && Utils.isEpgInPast(program_end)) {
			if(App.isChannelAvailable(selectedProgram.getChannelId())) {
				programmPlayButton.setVisibility(View.VISIBLE);
				programmPlayButton.setOnClickListener(getPlayButtonListener(false));
			}

		}
	}

	/**
	 * true builds a live-stream listener keyed by channel id; false adds PROGRAM_ID_KEY and a
	 * programme-id path segment. Both read selectedChannel and selectedProgram when clicked, not
	 * when built.
	 */
	private OnClickListener getPlayButtonListener(boolean isStreamChannel) {
		if(isStreamChannel) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {

					App.getInstance().registerEvent(
							new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
									EventButtonAction.ButtonIds.DETAIL_WATCH_CONTENT.toString()));

					App.currentPath.clear();
					App.currentPath.add("TV");
					App.currentPath.add("epg");
					App.currentPath.add(getSelectedCategoryName());
					App.currentPath.add(selectedChannel.name);
					App.currentPath.add("player");
					App.sendChangePathEvent();

					Intent intent = new Intent(getActivity(), ActivityPlayer.class);
					intent.putExtra("CHANNEL_ID_KEY", selectedChannel.getId());
					intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
					// IS_CHANNEL_STREAM_EXTRA tells ActivityPlayer that no programme id is sent.
					getActivity().startActivity(intent);
				}
			};
		} else {
			return new OnClickListener() {
				@Override
				public void onClick(View v) {

					App.getInstance().registerEvent(
							new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
									EventButtonAction.ButtonIds.DETAIL_WATCH_CONTENT.toString()));

					App.currentPath.clear();
					App.currentPath.add("TV");
					App.currentPath.add("epg");
					App.currentPath.add(getSelectedCategoryName());
					App.currentPath.add(selectedChannel.name);
					App.currentPath.add(String.valueOf(selectedProgram.id));
					App.currentPath.add("player");
					App.sendChangePathEvent();

					Intent intent = new Intent(getActivity(), ActivityPlayer.class);
					intent.putExtra("CHANNEL_ID_KEY", selectedChannel.getId());
					intent.putExtra("PROGRAM_ID_KEY", selectedProgram.id);
					intent.putExtra("IS_CHANNEL_STREAM_EXTRA", false);
					getActivity().startActivity(intent);
				}
			};
		}
	}
	
	/**
	 * Shows the channel rather than a programme: the programme info layout and record buttons are
	 * hidden, and the channel gets either a live play button or an add-package button with a lock
	 * icon.
	 */
	private void fillInfoChannel(final Channel channel) {
		if(channel == null)
			return;

		showProgrammInfoProgress(false);

		rootView.findViewById(R.id.program_info_layout).setVisibility(View.GONE);

		programmAddToRecordButton.setVisibility(View.GONE);
		programmRemoveFromRecordButton.setVisibility(View.GONE);
		int iconResId = 0;
		
		if(channel.available == 1) {
			programmPlayButton.setVisibility(View.VISIBLE);
			programmPlayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					App.getInstance().registerEvent(
							new EventButtonAction(PhoneFragmentProgramm.this.getClass().getSimpleName() +
									EventButtonAction.ButtonIds.DETAIL_WATCH_CONTENT.toString()));
					App.currentPath.clear();
					App.currentPath.add("TV");
					App.currentPath.add("epg");
					App.currentPath.add(getSelectedCategoryName());
					App.currentPath.add(channel.name);
					App.currentPath.add("player");
					App.sendChangePathEvent();

					Intent intent = new Intent(getActivity(), ActivityPlayer.class);
					intent.putExtra("CHANNEL_ID_KEY", channel.getId());
					intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
					getActivity().startActivity(intent);
				}
			});
			programmAddPackButton.setVisibility(View.GONE);
		} else {
			programmPlayButton.setVisibility(View.GONE);
			programmAddPackButton.setVisibility(View.VISIBLE);
			programmAddPackButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// App.currentPackages is set before the detail activity starts; when no
					// package has this channel it is null and a toast is shown instead.
					App.currentPackages = App.findPackageByChannelId(channel.getId());

					if (App.currentPackages != null) {
						Intent intent = new Intent(getActivity(), PhoneActivityPackageDetail.class);
						getActivity().startActivity(intent);
					} else {
						Utils.showToast(getActivity().getApplicationContext(),
								getActivity().getString(R.string.package_not_found));
					}
				}
			});
			iconResId = R.mipmap.phone_lock_icon;
		}
		
		programmTitleTextView.setText(channel.name + " ");
		programmTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
		programmDecsriptionTextView.setText(channel.description);

	}

	/**
	 * showProgrammListEnabled(true) always runs first and hides the progress and empty views, so
	 * false simply shows the list and true then shows the progress again.
	 */
	private void showProgrammListProgressBar(boolean showProgress) {
		showProgrammListEnabled(true);
		if(showProgress)
			rootView.findViewById(R.id.phone_program_list_progressbar_layout).setVisibility(View.VISIBLE);
    }

	/**
	 * The list stays visible in both branches; only the empty view differs.
	 */
	private void showProgrammListEnabled(boolean enabled) {
		if(enabled) {
			programmRecyclerView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.phone_program_list_progressbar_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.phone_program_list_empty_layout).setVisibility(View.GONE);
		} else {
			programmRecyclerView.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.phone_program_list_progressbar_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.phone_program_list_empty_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only reveals the info scroll view; passing true does nothing.
	 */
	private void showProgrammInfoProgress(boolean isOn) {
		final View infoScrollView = rootView.findViewById(R.id.phone_program_info_scroll_view);
		if(!isOn)
			infoScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showError(String error) {
		showProgrammListProgressBar(false);
		showProgrammInfoProgress(false);
		showProgrammListEnabled(false);
		// A failed record or unrecord request gives its button back and reloads the list, whose
		// mark was set before the answer.
		if (!programmAddToRecordButton.isEnabled() || !programmRemoveFromRecordButton.isEnabled()) {
			programmAddToRecordButton.setEnabled(true);
			programmRemoveFromRecordButton.setEnabled(true);
			// The reload uses selectedChannel as it is at the time of the error.
			presenterProgram.loadProgrammList(selectedChannel);
		}
	}

	/**
	 * These methods are part of ViewProgram and are left empty on this screen.
	 */
	@Override
	public void loadNextAfterActions() {
	}

	@Override
	public void selectChannel(Presenter.ViewHolder newViewHolder) {
	}

	@Override
	public void unselectChannel(Presenter.ViewHolder selectedViewHolder) {
	}

	@Override
	public void openCard(Object item, BaseCardView cardView) {
	}

	@Override
	public void updateMenuCategories(List<Category> categoryList) {
	}

	@Override
	public void updateMenuCurrentPrograms(List<Channel> channelList) {
	}

	@Override
	public void showActionsImage(Actions action) {
	}

	@Override
	public void updateMenuRecomended(List<Featured> featuredList, String type) {
	}

	@Override
	public void updateMenuPackages(List<Packages> packageList) {
	}

	@Override
	public void updateCabMenu(List<String> cabMenuList) {
	}

	@Override
	public void addToRecordSuccess(SuccessfulAnswerWithTime answer) {
		Utils.showToast(getActivity().getApplication(), Utils.getRestOfTime(answer));
		programmAddToRecordButton.setEnabled(true);
		programmRemoveFromRecordButton.setEnabled(true);

		programmAddToRecordButton.setVisibility(View.GONE);
		programmRemoveFromRecordButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void removeFromRecordSuccess(SuccessfulAnswerWithTime answer) {
		Utils.showToast(getActivity().getApplication(), Utils.getRestOfTime(answer));
		programmAddToRecordButton.setEnabled(true);
		programmRemoveFromRecordButton.setEnabled(true);


		if(selectedProgram != null) {
			programmRemoveFromRecordButton.setVisibility(View.GONE);

			if (!Utils.isEpgInPast(selectedProgram.date_end) && !Utils.isCurrentEpg(selectedProgram.date_start, selectedProgram.date_end)) {
				programmAddToRecordButton.setVisibility(View.VISIBLE);
			} else {
				programmAddToRecordButton.setVisibility(View.GONE);
			}
		}
	}
	
}
