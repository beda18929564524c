/*
 * Lists packages in a grid in one of two modes fixed by newInstance: only packages whose have flag
 * is true, or all of them. onCreate reads the mode flag. onCreateView then sets App.currentPath,
 * and in the active-only mode it fills the empty layout with a view whose button sends
 * PhoneActivityMain to the packs section. updateItems asks the presenter to loadPackages, and the
 * presenter answers through updateMenuPackages. That method filters the list, picks the empty view
 * or the grid, and builds a new adapter whose tap opens PhoneActivityPackageDetail.
 */
package com.evvotor.android.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneListPackagesFragment extends PhoneFragmentBase {
    private static final String IS_ACTIVE_PACKAGES_KEY = "IS_ACTIVE_PACKAGES_KEY";

    /**
     * Replaced by a new adapter on every non-empty load.
     */
    public PhoneAdapterPackageList packagesAdapter;
    private boolean isOnlyActivePackages;

    public static PhoneListPackagesFragment newInstance(boolean isOnlyActivePackages) {
        PhoneListPackagesFragment fragment = new PhoneListPackagesFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_ACTIVE_PACKAGES_KEY, isOnlyActivePackages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag stays false, so all packages are shown.
        if(getArguments() != null) {
            isOnlyActivePackages = getArguments().getBoolean(IS_ACTIVE_PACKAGES_KEY);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view already holds emptyLayout, which is filled below.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if(isOnlyActivePackages) {
            App.currentPath.clear();
            App.currentPath.add("settings");
            App.currentPath.add("subscriptions");
            App.sendChangePathEvent();
            if(isOnlyActivePackages){
                View emptyPackagesView = inflater.inflate(R.layout.no_packages_layout,null,true);
                // Clears the empty layout and puts the no-packages view with its button in its
                // place.
                if(emptyLayout != null){
                    emptyLayout.removeAllViews();
                    emptyLayout.addView(emptyPackagesView);
                }
                Button gotoPackages = emptyPackagesView.findViewById(R.id.goto_packages_button);
                gotoPackages.setOnClickListener(v -> {
                    App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.GO_TO_PACKAGES.toString()));
                    // Only a PhoneActivityMain host reacts: it selects the packs section and
                    // restores that section's action-bar title.
                    FragmentActivity activity = getActivity();
                    if(activity instanceof PhoneActivityMain){
                        PhoneActivityMain packsActivity = (PhoneActivityMain) activity;
                        packsActivity.setSelectedMenuPosition(1,-1);
                        packsActivity.showPacksSection();
                        packsActivity.restoreActionBar(getString(R.string.title_section_packs));
                    }
                });
            }
        } else {
            // In the all-packages mode the path is just tariffs.
            App.currentPath.clear();
            App.currentPath.add("tariffs");
            App.sendChangePathEvent();
        }
        return  view;
    }
    /**
     * Unlike the recorded list, this does not hide the empty view first; updateMenuPackages sets
     * both views' visibility when data arrives.
     */
    @Override
    public void updateItems() {
        if (presenter == null) {
            presenter = new PresenterBrowseImpl(this);
        }
        showProgressBar();
        presenter.loadPackages();
    }

    @Override
    public void updateMenuPackages(List<Packages> tarifses) {
        items = (ArrayList) tarifses;
        // A null or empty list shows the empty view and leaves the previous adapter in place.
        if (items == null || items.size() == 0) {
            hideProgressBar();
            emptyLayout.setVisibility(View.VISIBLE);
            rootGridLayout.setVisibility(View.GONE);
            return;
        }
        List<Packages> packagesList;
        // With three packages, one of which has have true, the active-only mode shows one and the
        // other mode shows all three; if none has it, the empty view appears.
        if (isOnlyActivePackages) {
            packagesList = new ArrayList<>();
            for (Packages packages : tarifses) {
                if (packages.have) {
                    packagesList.add(packages);
                }
            }
        } else {
            packagesList = new ArrayList<>(tarifses);
        }
        // In both modes the empty view follows the list shown, so a list that comes back after an
        // empty answer is seen again.
        if(packagesList.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
            rootGridLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            rootGridLayout.setVisibility(View.VISIBLE);
        }
        // The tapped package reaches the detail screen through the static App.currentPackages
        // rather than the intent. Its name is added to the current path after the activity starts,
        // for example tariffs / name.
        packagesAdapter = new PhoneAdapterPackageList(getActivity(), packagesList, (view, object) -> {
            if (object instanceof Packages) {
                App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.PACKAGES_DETAIL_INFO.toString()));
                Packages packages = (Packages) object;
                Intent intent = new Intent(getActivity(), PhoneActivityPackageDetail.class);
                App.currentPackages = packages;
                getActivity().startActivity(intent);
                App.currentPath.add(packages.name);
                App.sendChangePathEvent();
            }
        });
        gridView.setAdapter(packagesAdapter);
        packagesAdapter.notifyDataSetChanged();
        hideProgressBar();
    }

    @Override
    public void setCategoriesName(ArrayList<String> categoriesNames) {

    }

    @Override
    public void setCategory(int idx) {
    }

    @Override
    public void loadNextAfterActions() {

    }

    @Override
    public void selectChannel(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void unselectChannel(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public void openCard(Object item, BaseCardView cardView) {

    }

    @Override
    public void updateMenuCategories(List<Category> categories) {

    }

    @Override
    public void updateMenuCurrentPrograms(List<Channel> channels) {

    }

    @Override
    public void showActionsImage(Actions action) {

    }

    @Override
    public void updateMenuRecomended(List<Featured> featured,String Title) {

    }

    @Override
    public void updateProgramList(List<Program> programs) {

    }



    @Override
    public void updateCabMenu(List<String> phoneCabData) {

    }
}
