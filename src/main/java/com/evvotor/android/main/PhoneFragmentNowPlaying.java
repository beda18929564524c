/*
 * Phone screen listing live channels and their current programs, filtered by a category chosen
 * from names built out of App.categories, with an "all" entry first. On create it either restarts
 * the launcher when no categories are cached or fills categoryNames. Each resume and each
 * updateItems call ask the presenter for current programs. updateMenuCurrentPrograms merges the
 * returned program lists into the shared App.categories channels, then rebuilds the grid adapter
 * for the selected category. A tap opens the player for an available channel, or else the detail
 * screen of the package that carries it, and App.currentPath is updated before each navigation.
 */
package com.evvotor.android.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.launch.ActivityPhoneLauncher;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragmentNowPlaying extends PhoneFragmentBase
        implements Utils.OnRecyclerItemClickListener {

    private static final String TAG = PhoneFragmentNowPlaying.class.getSimpleName();

    public static PhoneFragmentNowPlaying newInstance() {

        PhoneFragmentNowPlaying fragment = new PhoneFragmentNowPlaying();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public PhoneFragmentNowPlaying() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The launcher is started with a cleared task, and App.categories is not read.
        if (App.categories == null || App.categories.size() == 0) {

            Intent intent = new Intent(getActivity(), ActivityPhoneLauncher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Index 0 is the all-categories entry, so category name k matches App.categories[k-1];
        // updateMenuCurrentPrograms relies on this offset.
        ArrayList<String> categoryNames = new ArrayList<>();
        categoryNames.add(getActivity().getString(R.string.all_categories_title));
        for (Category category : App.categories) {
            categoryNames.add(category.name);
        }

        setCategoriesName(categoryNames);
    }

    @Override
    public void onResume() {

        // The base onResume forwards to presenter first, and the load here then runs on every
        // resume, not only the first.
        super.onResume();
        showProgressBar();
        presenter.loadCurrentPrograms();
    }

    @Override
    public void updateItems() {

        App.log("LOAD VIEW PAGE","PhoneFragmentNowPlaying updateItems()");

        // A presenter is created on demand, so updateItems works whenever it is first called.
        if (presenter == null)
            presenter = new PresenterBrowseImpl(this);

        showProgressBar();
        hideErrorView();

        presenter.loadCurrentPrograms();
    }

    @Override
    public void setCategoriesName(ArrayList<String> categories) {

        categoryNames = categories;
    }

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
    public void openCard(Object item, BaseCardView view) {
    }

    @Override
    public void updateMenuCategories(List<Category> categories) {

        App.log("categories", categories.size());
    }

    @Override
    public void updateMenuCurrentPrograms(List<Channel> channels) {

        App.log("Channels",channels.size());

        // Merge step: for each cached channel, find the response channel with the same id and take
        // its program_list when the cached list is null or empty, or when only the response has a
        // current program. A match that meets neither condition leaves the cached list untouched,
        // and the scan goes on.
        for (int k = 0; k < App.categories.size(); k++) {

            Category cat = App.categories.get(k);

            for (int l = 0; l < cat.channel_list.size(); l++) {

                Channel channel = cat.channel_list.get(l);

                for (Channel ch : channels) {

                    if (ch.getId() != channel.getId()) {
                        continue;
                    }

                    if (channel.program_list == null || channel.program_list.size() == 0) {

                        channel.program_list = ch.program_list;
                        App.categories.get(k).channel_list.set(l,channel);
                        // Stops at the first response channel whose list was taken for this cached
                        // channel.
                        break;
                    }

                    if (channel.getCurrentProgramm() == null && ch.getCurrentProgramm() != null) {

                        channel.program_list = ch.program_list;
                        App.categories.get(k).channel_list.set(l,channel);
                        break;
                    }
                }
            }
        }

        ArrayList<Object> nowPlayingItems = null;

        // The index is shifted by one for the all entry: e.g. index 2 with three categories passes
        // the check (3 > 1) and picks App.categories[1], while index 0 joins every category's
        // channels in order.
        if (App.categories != null && App.categories.size() > selectedCategoryIndex-1) {

            if (selectedCategoryIndex > 0) {
                nowPlayingItems = new ArrayList<>(App.categories.get(selectedCategoryIndex-1).channel_list);
            } else {
                nowPlayingItems = new ArrayList<>();
                for (Category category : App.categories) {
                    nowPlayingItems.addAll(category.channel_list);
                }
            }
        }

        // With nothing to show, the method returns before hiding the progress bar and keeps the
        // previous adapter.
        if (nowPlayingItems == null || nowPlayingItems.size() == 0) {
            return;
        }

        // A new adapter is made on every response over a fresh list, so the grid does not share a
        // list object with App.categories.
        adapter = new PhoneAdapter(getActivity(),nowPlayingItems,this);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        hideProgressBar();
    }

    @Override
    public void setCategory(int categoryIndex) {

        // The analytics event is sent on every call, even when the category does not change.
        App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.SET_CATEGORY.toString()));

        String oldSelectedCategoryName = getSelectedCategoryName();

        super.setCategory(categoryIndex);

        // The path is rebuilt only when the resolved name changes; an index whose name equals the
        // current one, or two out-of-range indexes that both resolve to "", sends no path event.
        if (!(oldSelectedCategoryName.equals(getSelectedCategoryName()))) {

            App.currentPath.clear();
            App.currentPath.add("TV");
            App.currentPath.add("live");
            App.currentPath.add(getSelectedCategoryName());

            App.sendChangePathEvent();
        }
    }

    @Override
    public void showActionsImage(Actions action) {
    }

    @Override
    public void updateMenuRecomended(List<Featured> featureds, String type) {
    }

    @Override
    public void updateProgramList(List<Program> programs) {
    }

    @Override
    public void updateMenuPackages(List<Packages> tarifses) {
    }

    @Override
    public void updateCabMenu(List<String> cabData) {
    }

    @Override
    public void onRecyclerItemClick(View view, Object object) {

        App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.CARD_CLICKED.toString()));

        if (object instanceof Channel) {

            Channel channel = (Channel) object;

            // Only available == 1 counts as playable; any other value goes to the package lookup.
            if (channel.available == 1) {

                Program program = channel.getCurrentProgramm();

                Intent intent = new Intent(getActivity(), ActivityPlayer.class);
                // Live stream request: the channel id is always sent, and a program id is added
                // only when the channel has a current program.
                intent.putExtra("IS_CHANNEL_STREAM_EXTRA", true);
                intent.putExtra("CHANNEL_ID_KEY", channel.getId());

                App.currentPath.clear();
                App.currentPath.add("TV");
                App.currentPath.add("live");
                App.currentPath.add(getSelectedCategoryName());
                App.currentPath.add(channel.name);

                if (program != null) {

                    intent.putExtra("PROGRAM_ID_KEY", program.id);
                    App.currentPath.add(String.valueOf(program.id));
                }

                App.currentPath.add("player");

                App.sendChangePathEvent();

                getActivity().startActivity(intent);

            } else {

                // The path is not cleared on this branch, so the package name is appended to the
                // path already current.
                App.currentPackages = App.findPackageByChannelId(channel.getId());

                if (App.currentPackages != null) {

                    App.currentPath.add(App.currentPackages.name);
                    App.sendChangePathEvent();

                    Intent intent = new Intent(getActivity(), PhoneActivityPackageDetail.class);
                    getActivity().startActivity(intent);

                } else {

                    // No package carries the channel, so only a toast is shown and App.currentPath
                    // is left as it was.
                    Utils.showToast(getActivity().getApplicationContext(),
                            getActivity().getString(R.string.package_not_found));
                }
            }
        }
    }
}
