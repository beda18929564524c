/*
 * Hosts the phone app's main screen: a navigation drawer with an expandable menu switches a shared
 * container between a tabbed TV section, a packages list and settings pages. The TV section is a
 * ViewPager of category-aware fragments whose category filter lives in a ListPopupWindow opened
 * from a toolbar action. The chosen filter index per tab is kept in indexMap and re-applied
 * whenever a tab is selected. The toolbar has two modes, normal and record editing, tracked by
 * isHomeButtonEnabled and switched through the show*ActionBar helpers. Menu visibility changes are
 * skipped or deferred until onCreateOptionsMenu has stored the menu.
 */
package com.evvotor.android.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.launch.ActivityPhoneLauncher;
import com.evvotor.android.offer.PhoneFragmentOffer;
import com.evvotor.android.profile.PhoneFragmentProfile;
import com.evvotor.android.program.PhoneFragmentProgramm;
import com.evvotor.android.stream_settings.FragmentStreamSettings;
import com.evvotor.android.support.PhoneFragmentSupport;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneActivityMain extends AppCompatActivity {
	/**
	 * Looked up only after the drawer content and first TV section are set up; the drawer
	 * listeners read it at click time, so it is set before any click can arrive.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Created lazily on the first showTVSection call and reused afterwards, so its adapter and
	 * listeners are attached only once.
	 */
	private ViewPager viewPager;
	private PhoneAdapterExpandableList menuAdapter;
	/**
	 * Null until onCreateOptionsMenu runs; menu helpers check it before touching items.
	 */
	private Menu menu;
	private ListPopupWindow listPopupWindow;
	/**
	 * Null means the filter popup has no adapter for the current tab yet; it is reset on every tab
	 * change and rebuilt by setListPopupWindowAdapter.
	 */
	private PhoneAdapterCategoriesList listPopupAdapter;
	private Activity activity;
	/**
	 * Remembers the filter position chosen per tab kind: key 0 for now playing, 1 for recommended,
	 * 2 for the programme guide; values are list positions from the popup.
	 */
	private HashMap<Integer, Integer> indexMap = new HashMap<>();
	/**
	 * True in normal mode, where the home button opens the drawer; false in record editing mode,
	 * where home leaves editing instead.
	 */
	private boolean isHomeButtonEnabled;
	private TextView filterItemTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without loaded categories the screen cannot build its filters, so control goes back to
		// the launcher in a fresh task and this activity ends before inflating anything.
		if((App.categories == null || App.categories.size() == 0)){
			Intent intent = new Intent(this, ActivityPhoneLauncher.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.activity_phone_main);

		activity = this;
		listPopupWindow = new ListPopupWindow(activity);
		listPopupAdapter = null;

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Set up the drawer first: showTVSection's page listener and setSelectedMenuPosition both
		// read the expandable list adapter created there.
		setupDrawerContent();
		showTVSection(0);
		mDrawerLayout = findViewById(R.id.drawer_layout);
	}

	private void setupDrawerContent() {

		ExpandableListView expandableListView = findViewById(R.id.expandable_list_view);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressWarnings("ResourceType")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Child clicks first close the drawer and mark the clicked row as selected, then
				// route by group: 0 picks a TV tab, 1 shows packages, 2 opens a settings page that
				// sets its own title.
				mDrawerLayout.closeDrawers();

				setSelectedMenuPosition(groupPosition, childPosition);

				switch (groupPosition) {
					case 0:  // TV

						restoreActionBar(getString(R.string.title_section_tv));

						showTVSection(childPosition);
						break;

					case 1: // Пакеты
						restoreActionBar(getString(R.string.title_section_packs));
						showPacksSection();
						break;

					case 2: //Настройки
						showSettingsSection(childPosition);
						break;
					default:
						break;
				}
				// Returning true marks the click handled so the list does not run its own child
				// click handling.
				return true;
			}
		});

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean ret = false;

				App.getInstance().registerEvent(new EventButtonAction(PhoneActivityMain.this.getClass().getSimpleName() +
						EventButtonAction.ButtonIds.MENU_ITEM_SELECTED.toString()));

				switch (groupPosition) {

					// The packages group has no children, so it acts on the group click itself and
					// returns true to stop the list from trying to expand it; other groups return
					// false and expand or collapse normally.
					case 1: //Кнопка Пакеты (группа без детей)
						setSelectedMenuPosition(groupPosition, -1);
						mDrawerLayout.closeDrawers();
						restoreActionBar(getString(R.string.title_section_packs));
						showPacksSection();
						ret = true;
						break;

					default:
						break;
				}

				return ret;
			}
		});

		menuAdapter = new PhoneAdapterExpandableList(this);
		expandableListView.setAdapter(menuAdapter);
		// Starts with the first TV tab highlighted, matching showTVSection(0) in onCreate.
		setSelectedMenuPosition(0, 0);

	}

	/**
	 * Fetches the adapter from the view on every call and refreshes it, so the drawer highlight
	 * follows tab swipes as well as drawer clicks; a child position of -1 is used for a group
	 * without children.
	 */
	public void setSelectedMenuPosition(int groupPosition, int childPosition) {
		ExpandableListView expandableListView = findViewById(R.id.expandable_list_view);
		PhoneAdapterExpandableList adapter = (PhoneAdapterExpandableList) expandableListView.getExpandableListAdapter();
		adapter.setSelectedGroupPosition(groupPosition);
		adapter.setSelectedChildPosition(childPosition);
		adapter.notifyDataSetChanged();
	}

	private void showTVSection(int position) {
		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setVisibility(View.VISIBLE);
		FrameLayout frameLayout = findViewById(R.id.container);
		// Clears the container so the pager can be re-added; a view that still has a parent cannot
		// be added again.
		frameLayout.removeAllViews();

		if (viewPager == null) {
			viewPager = (ViewPager) (LayoutInflater.from(this).inflate(R.layout.main_view_pager_layout, null));
			// Keeps up to four pages on each side alive, so switching tabs does not rebuild their
			// fragments.
			viewPager.setOffscreenPageLimit(4);
			viewPager.setAdapter(new PhoneFragmentTabsAdapter(getSupportFragmentManager(), this));

			ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

					App.log("LOAD VIEW PAGE", "position: " + position);

					App.getInstance().registerEvent(new EventButtonAction(PhoneActivityMain.this.getClass().getSimpleName() +
							EventButtonAction.ButtonIds.SELECT_TAB.toString()));

					// A swipe keeps the drawer in step by highlighting the matching TV child, then
					// discards the filter popup adapter and rebuilds it for the new tab's
					// fragment.
					setSelectedMenuPosition(0, position);
					listPopupAdapter = null;
					setListPopupWindowAdapter();

					FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
					Fragment fragment = adapter.getItem(position);

					// Re-applies the stored filter for this tab kind before reloading items, so a
					// category chosen earlier survives switching tabs.
					if (fragment instanceof PhoneFragmentBase) {
						App.log("LOAD VIEW PAGE", "updateItems: true");

						if (fragment instanceof PhoneFragmentNowPlaying) {
							if (indexMap.get(0) != null)
								((PhoneFragmentBase) fragment).setCategory(indexMap.get(0));
						}

						if (fragment instanceof PhoneFragmentRecommended) {
							if (indexMap.get(1) != null)
								((PhoneFragmentBase) fragment).setCategory(indexMap.get(1));
						}


						if (fragment instanceof PhoneFragmentProgramm) {
							if (indexMap.get(2) != null)
								((PhoneFragmentBase) fragment).setCategory(indexMap.get(2));
						}


						((PhoneFragmentBase) fragment).updateItems();
					} else {
						App.log("LOAD VIEW PAGE", "updateItems: false");
					}

					// Refreshes the toolbar: category tabs show the filter, the recorded tab shows
					// the edit action.
					setTVMenu();


					// Stays empty for fragments outside PhoneFragmentBase; the recorded case below
					// adds no category segment at all.
					String currentPathName = "";
					if (fragment instanceof PhoneFragmentBase){
						currentPathName = ((PhoneFragmentBase) fragment).getSelectedCategoryName();
					}


					// Rebuilds App.currentPath for the selected tab before sending the change
					// event, for example selecting position 1 with category "News" gives ["TV",
					// "recommended", "News"].
					switch (position) {
						case 0: //live
							App.currentPath.clear();
							App.currentPath.add("TV");
							App.currentPath.add("live");
							App.currentPath.add(currentPathName);
							App.sendChangePathEvent();
							break;
						case 1: //recommended
							App.currentPath.clear();
							App.currentPath.add("TV");
							App.currentPath.add("recommended");
							App.currentPath.add(currentPathName);
							App.sendChangePathEvent();
							break;
						case 2: //epg
							App.currentPath.clear();
							App.currentPath.add("TV");
							App.currentPath.add("epg");
							App.currentPath.add(currentPathName);
							App.sendChangePathEvent();
							break;
						case 3: //recorded
							App.currentPath.clear();
							App.currentPath.add("TV");
							App.currentPath.add("recorded");
							App.sendChangePathEvent();
							break;
						default:
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			};
			viewPager.addOnPageChangeListener(changeListener);
			tabLayout.setupWithViewPager(viewPager);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		frameLayout.addView(viewPager);
		// Selects the tab requested from the drawer; on an already built pager this triggers
		// onPageSelected only when the position changes.
		viewPager.setCurrentItem(position);
		viewPager.getAdapter().notifyDataSetChanged();

		// Before the options menu exists there is nothing to show or hide; onCreateOptionsMenu
		// calls setTVMenu itself later.
		if (menu != null)
			setTVMenu();
	}


	/**
	 * Chooses toolbar items from the fragment on the current tab: the three category tabs get the
	 * filter and build the popup adapter if missing, while the recorded tab hides the filter,
	 * shows the edit action and leaves edit mode.
	 */
	public void setTVMenu() {
		if (viewPager != null) {
			Fragment fragment = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
			if (fragment instanceof PhoneFragmentNowPlaying ||
					fragment instanceof PhoneFragmentRecommended ||
					fragment instanceof PhoneFragmentProgramm) {
				showStandartActionBar();
				if (listPopupAdapter == null)
					setListPopupWindowAdapter();
			}
			if (fragment instanceof PhoneFragmentRecorded) {
				showStandartActionBar();
				showCategoryListMenuItem(false);
				showEditRecordMenuItem(true);
				((PhoneFragmentRecorded) fragment).setStandartRecordedView();
			}
		}
	}

	public void showPacksSection() {
		FrameLayout frameLayout = findViewById(R.id.container);
		frameLayout.removeAllViews();

		// Passes false here, while the settings subscriptions page creates the same fragment with
		// true.
		Fragment fragment = PhoneListPackagesFragment.newInstance(false);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setVisibility(View.GONE);

	}

	/**
	 * Maps the settings child position to a page and its toolbar title; positions 0 to 4 match the
	 * title mapping in setIsHomeButtonEnabled.
	 */
	private void showSettingsSection(int position) {
		FrameLayout frameLayout = findViewById(R.id.container);
		frameLayout.removeAllViews();

		Fragment fragment = null;
		String title = getString(R.string.title_section_settings);

		switch (position) {
			case 0:
				fragment = PhoneFragmentProfile.newInstance();
				title = getString(R.string.title_tab_account);
				break;

			case 1:
				fragment = FragmentStreamSettings.newInstance();
				title = getString(R.string.tv_settings_video_title);
				break;

			case 2:
				fragment = PhoneListPackagesFragment.newInstance(true);
				title = getString(R.string.title_tab_subscriptions);
				break;

			case 3:
				fragment = PhoneFragmentSupport.newInstance();
				title = getString(R.string.title_tab_nemo_tv);
				break;

			case 4:
				fragment = PhoneFragmentOffer.newInstance();
				title = getString(R.string.title_tab_offers);
				break;

			default:
				break;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

		TabLayout tabLayout = findViewById(R.id.sliding_tabs);
		tabLayout.setVisibility(View.GONE);
		restoreActionBar(title);

	}


	public void restoreActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				// In edit mode the home button acts as back: it restores normal mode and returns
				// the recorded tab to its standard view.
				if (isHomeButtonEnabled) {
					App.getInstance().registerEvent(new EventButtonAction(PhoneActivityMain.this.getClass().getSimpleName() + EventButtonAction.ButtonIds.MENU_OPEN.toString()));
					mDrawerLayout.openDrawer(Gravity.START);
				} else {
					setIsHomeButtonEnabled(true);
					showEditRecordMenuItem(true);
					showDeleteRecordMenuItem(false);

					if (viewPager != null) {
						Fragment fragment = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
						if (fragment instanceof PhoneFragmentRecorded) {
							((PhoneFragmentRecorded) fragment).setStandartRecordedView();
						}
					}
				}

				ret = true;
				break;

			case R.id.action_filter:
				// The popup only opens once an adapter exists for the current tab.
				if (listPopupAdapter != null) {
					App.getInstance().registerEvent(new EventButtonAction(PhoneActivityMain.this.getClass().getSimpleName() + EventButtonAction.ButtonIds.FILTER_POPUP.toString()));
					listPopupWindow.setAnchorView(findViewById(R.id.action_filter));
					listPopupWindow.setWidth(Utils.getPopupWidth());
					// Height fills the screen minus 64dp, for example 1920 px at 3x density gives
					// 1920 - 192 = 1728 px.
					listPopupWindow.setHeight(getResources().getDisplayMetrics().heightPixels - Utils.dpToPx(64));
					listPopupWindow.setModal(true);
					listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_main_tabs_back));
					listPopupWindow.show();
				}
				ret = true;
				break;

			case R.id.action_edit_records:
				App.getInstance().registerEvent(new EventButtonAction(PhoneActivityMain.this.getClass().getSimpleName() + EventButtonAction.ButtonIds.EDIT_RECORDED.toString()));
				// Switches the toolbar to edit mode, with a back arrow and the delete action, then
				// puts the recorded fragment into its edit view.
				showDeteleRecordedActionBar();
				if (viewPager != null) {
					Fragment fragment = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
					if (fragment instanceof PhoneFragmentRecorded) {
						((PhoneFragmentRecorded) fragment).setEditView();
					}
				}

				ret = true;
				break;

			case R.id.action_delete_records:
				if (viewPager != null) {
					Fragment fragment = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem());
					if (fragment instanceof PhoneFragmentRecorded) {
						((PhoneFragmentRecorded) fragment).deleteRecord();
					}
				}

				ret = true;
				break;

			default:
				ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_phone_main, menu);
		this.menu = menu;

		// The filter item uses a custom action view, whose clicks do not reach
		// onOptionsItemSelected by themselves, so the listener forwards them through
		// performIdentifierAction.
		final MenuItem filterItem = menu.findItem(R.id.action_filter);

		if (filterItem != null) {
			RelativeLayout filterView = (RelativeLayout) menu.findItem(R.id.action_filter).getActionView();
			if (filterView != null) {
				filterItemTextView = filterView.findViewById(R.id.filter_text_title);

				filterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						menu.performIdentifierAction(filterItem.getItemId(), 0);
					}

				});
			}
		}

		// Only the TV group (position 0) keeps the filter; packages and settings get the normal
		// toolbar with the filter hidden.
		if (menuAdapter != null) {
			if (menuAdapter.getSelectedGroupPosition() > 0) {
				showStandartActionBar();
				showCategoryListMenuItem(false);
			} else {
				setTVMenu();
			}
		}

		return true;
	}

	/**
	 * Builds the filter popup for the fragment on the current tab from that fragment's own
	 * category names and selected index.
	 */
	public void setListPopupWindowAdapter() {
		if (viewPager != null) {

			PhoneFragmentTabsAdapter adapter = (PhoneFragmentTabsAdapter) viewPager.getAdapter();
			if (adapter != null) {

				final PhoneFragmentBase fragment = (PhoneFragmentBase) adapter.getItem(viewPager.getCurrentItem());
				if (fragment == null) {
					listPopupAdapter = null;
				} else {
					// The now playing tab gets its names from App.categories the first time, when
					// its list is still empty.
					if (fragment.categoryNames.isEmpty() && fragment instanceof PhoneFragmentNowPlaying) {
						ArrayList<String> categories = new ArrayList<>();
						for (Category category : App.categories) {
							categories.add(category.name);
						}
						fragment.setCategoriesName(categories);
					}

					List<String> array = fragment.categoryNames;
					listPopupAdapter = new PhoneAdapterCategoriesList(activity, array, fragment.selectedCategoryIndex);
					listPopupWindow.setAdapter(listPopupAdapter);


					listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							// A pick is saved in indexMap under the tab kind's key so
							// onPageSelected can re-apply it later, and it also updates the
							// fragment, reloads its items, moves the popup highlight and sets the
							// toolbar label.
							listPopupWindow.dismiss();
							if (fragment instanceof PhoneFragmentNowPlaying) {
								indexMap.put(0, position);
								fragment.setCategory(position);
							}

							if (fragment instanceof PhoneFragmentRecommended) {
								indexMap.put(1, position);
								fragment.setCategory(position);
							}

							if (fragment instanceof PhoneFragmentProgramm) {
								indexMap.put(2, position);
								fragment.setCategory(position);
							}

							fragment.updateItems();
							listPopupAdapter.setSelectedPosition(position);

							if (filterItemTextView != null) {
								filterItemTextView.setText(fragment.getSelectedCategoryName());
							}

						}
					});
				}

			}
		}
	}


	public void showDeteleRecordedActionBar() {
		setIsHomeButtonEnabled(false);
		showEditRecordMenuItem(false);
		showDeleteRecordMenuItem(true);
	}

	/**
	 * Normal toolbar: menu home icon, filter visible, and no edit or delete actions.
	 */
	private void showStandartActionBar() {
		setIsHomeButtonEnabled(true);
		showCategoryListMenuItem(true);
		showEditRecordMenuItem(false);
		showDeleteRecordMenuItem(false);
	}

	private void showCategoryListMenuItem(boolean showFilter) {
		if (menu != null) {
			MenuItem filterMenu = menu.findItem(R.id.action_filter);

			// Before the filter is shown, its label is set to the category name selected in the
			// current tab's fragment.
			if (showFilter) {
				PhoneFragmentTabsAdapter adapter = (PhoneFragmentTabsAdapter) viewPager.getAdapter();
				if (adapter != null) {
					if (filterItemTextView != null) {
						PhoneFragmentBase fragment = (PhoneFragmentBase) adapter.getItem(viewPager.getCurrentItem());
						filterItemTextView.setText(fragment.getSelectedCategoryName());
					}
				}

				filterMenu.setVisible(true);
			} else {
				filterMenu.setVisible(false);
			}

		}
	}

	public void showEditRecordMenuItem(boolean showEdit) {
		if (menu != null) {
			MenuItem editMenuItem = menu.findItem(R.id.action_edit_records);
			if (showEdit)
				editMenuItem.setVisible(true);
			else
				editMenuItem.setVisible(false);
		}
	}

	private void showDeleteRecordMenuItem(boolean showDelete) {
		MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_records);
		if (showDelete)
			deleteMenuItem.setVisible(true);
		else
			deleteMenuItem.setVisible(false);
	}

	/**
	 * Stores the mode read by onOptionsItemSelected, then sets the home icon and a title that
	 * matches it.
	 */
	public void setIsHomeButtonEnabled(boolean isHomeButtonEnabled) {
		this.isHomeButtonEnabled = isHomeButtonEnabled;

		ActionBar ab = getSupportActionBar();

		if (isHomeButtonEnabled) {
			ab.setHomeAsUpIndicator(R.drawable.ic_menu);

			//title
			if (menuAdapter.getSelectedGroupPosition() == 0) {
				restoreActionBar(getString(R.string.title_section_tv));
			}

			if (menuAdapter.getSelectedGroupPosition() == 1) {
				restoreActionBar(getString(R.string.title_section_packs));
			}

			if (menuAdapter.getSelectedGroupPosition() == 2) {
				String title = getString(R.string.title_section_settings);
				switch (menuAdapter.getSelectedChildPosition()) {
					case 0:
						title = getString(R.string.title_tab_account);
						break;

					case 1:
						title = getString(R.string.tv_settings_video_title);
						break;

					case 2:
						title = getString(R.string.title_tab_subscriptions);
						break;

					case 3:
						title = getString(R.string.title_tab_nemo_tv);
						break;

					case 4:
						title = getString(R.string.title_tab_offers);
						break;

					default:
						break;
				}

				restoreActionBar(title);
			}
		} else {
			// Edit mode swaps in a back arrow and the edit title, no matter which section is
			// selected.
			ab.setHomeAsUpIndicator(R.mipmap.back_arrow_icon);
			restoreActionBar(getString(R.string.edit_record_title));
		}

		// Makes sure the home button shows in both modes, since both give it an action.
		ab.setDisplayHomeAsUpEnabled(true);
	}

}
