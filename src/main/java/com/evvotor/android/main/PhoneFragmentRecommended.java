/*
 * Phone screen for recommended content, where each Featured entry acts as a category whose
 * programs are fetched through a separate PresenterRecommended. updateItems either shows programs
 * already cached in saveCategoriesRecommended for the selected entry, or clears everything and
 * asks the browse presenter to load recommendations. updateMenuRecomended then names the
 * categories and requests the selected entry. updateProgramList caches each response under
 * lastLoadFeature and requests the next uncached entry, so the entries load one after another. A
 * tap on a program opens the player, or for an unavailable channel the package detail screen, and
 * App.currentPath is updated first.
 */
package com.evvotor.android.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Category;
import com.evvotor.android.api.models.Channel;
import com.evvotor.android.api.models.Featured;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Program;
import com.evvotor.android.packages.PhoneActivityPackageDetail;
import com.evvotor.android.player.ActivityPlayer;
import com.evvotor.android.recommended.PresenterRecommended;
import com.evvotor.android.recommended.PresenterRecommendedImpl;
import com.evvotor.android.recommended.ViewRecommended;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneFragmentRecommended extends PhoneFragmentBase
        implements ViewRecommended, Utils.OnRecyclerItemClickListener {

    /**
     * Last non-empty featured list accepted by updateMenuRecomended; its order defines the
     * category indexes.
     */
    private List<Featured> featureds;
    /**
     * Programs per featured entry in the current load cycle; a non-empty map is what makes
     * updateItems use the cache instead of reloading.
     */
    private Map<Featured, List<Program>> saveCategoriesRecommended;
    public PresenterRecommended presenterRecommended;
    /**
     * The entry whose programs the pending request returns; updateProgramList files the response
     * under it, and requests are chained one at a time so each response matches this key.
     */
    private Featured lastLoadFeature;

    public static PhoneFragmentRecommended newInstance() {

        PhoneFragmentRecommended fragment = new PhoneFragmentRecommended();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public PhoneFragmentRecommended() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Set after super.onViewCreated; the updateItems run from there with an empty cache uses
        // presenter only, and this field is first needed by getRecommended.
        if (presenterRecommended == null)
            presenterRecommended = new PresenterRecommendedImpl(this);
    }

    @Override
    public void updateItems() {

        App.log("LOAD VIEW PAGE","PhoneFragmentRecommended updateItems()");

        if (saveCategoriesRecommended != null && !saveCategoriesRecommended.isEmpty()) {

            // The selected index must fall inside featureds; e.g. index 4 with three entries shows
            // the error panel instead.
            if (featureds.size() != 0 && selectedCategoryIndex < featureds.size()) {

                Featured featured = featureds.get(selectedCategoryIndex);

                // Cached programs are shown only when an adapter already exists; otherwise this
                // branch changes nothing.
                if (adapter != null) {

                    if (saveCategoriesRecommended.get(featured) != null) {

                        items.clear();
                        items.addAll(saveCategoriesRecommended.get(featured));

                        // The adapter can outlive the grid, which is rebuilt in onCreateView, so
                        // it is attached when the grid has none instead of only notified.
                        if (gridView.getAdapter() == null) {

                            gridView.setAdapter(adapter);
                        } else {

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {

                showError();
            }

        } else {

            // Reload path: items is created if needed, because updateProgramList later fills it in
            // place.
            if (items == null)
                items = new ArrayList<>();

            if (adapter != null)
                adapter.clear();

            items.clear();

            // A fresh map drops all cached categories, and their programs, before the reload starts.
            saveCategoriesRecommended = new HashMap<>();
            // The shared program list under the recommended title is dropped too, since
            // updateProgramList appends to it.
            App.recomended.remove(getString(R.string.recomended));

            if (presenter == null)
                presenter = new PresenterBrowseImpl(this);

            showProgressBar();
            hideErrorView();

            presenter.loadRecommended();
        }
    }

    @Override
    public void setCategoriesName(ArrayList<String> categoryNames) {

        this.categoryNames = categoryNames;
    }

    @Override
    public void updateMenuRecomended(List<Featured> featureds, String type) {

        // Only responses whose type equals the recommended string resource are handled; others are
        // ignored.
        if (type.equals(App.getInstance().getString(R.string.recomended))) {

            App.log("Featureds", featureds.size());

            // An empty list, or one too short for the selected index, shows the error panel and
            // leaves featureds unchanged.
            if (featureds.size() != 0 && selectedCategoryIndex < featureds.size()) {

                this.featureds = featureds;

                ArrayList<String> categoryNames = new ArrayList<>();

                for (Featured featured : featureds) {

                    categoryNames.add(featured.name);
                }

                setCategoriesName(categoryNames);

                // The selected entry is fetched first, so its programs are the first rendered.
                lastLoadFeature = featureds.get(selectedCategoryIndex);
                getRecommended(lastLoadFeature);


            } else {

                showError();
            }
        }
    }

    private void getRecommended(Featured featured) {

        String plugin = featured.plugin;
        String method = featured.method;
        // params is turned into text and parsed back into a JsonObject for the request.
        String requestParams = featured.params.toString();

        if (requestParams != null && plugin != null && method != null) {

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = null;

            // If the text is not valid JSON, the stack trace is printed and the request still goes
            // out with jsonObject null.
            try {

                jsonObject = (JsonObject) parser.parse(requestParams);
            }
            catch (JsonSyntaxException e) {

                e.printStackTrace();
            }

            presenterRecommended.loadRecommended(
                    plugin,
                    method,
                    jsonObject);
        }
    }

    @Override
    public void setCategory(int categoryIndex) {

        App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.SET_CATEGORY.toString()));

        String oldSelectedCategoryName = getSelectedCategoryName();

        super.setCategory(categoryIndex);

        if (!(oldSelectedCategoryName.equals(getSelectedCategoryName()))) {

            App.currentPath.clear();
            App.currentPath.add("TV");
            App.currentPath.add("recommended");
            App.currentPath.add(getSelectedCategoryName());

            App.sendChangePathEvent();
        }
    }

    @Override
    public void updateProgramList(List<Program> programs) {

        // Every response is also gathered under one key in App.recomended: appended when a list
        // already exists, stored otherwise, and skipped when programs is null.
        String title = getString(R.string.recomended);

        if (programs != null && App.recomended.get(title) != null) {

            App.recomended.get(title).addAll(programs);

        } else if (programs != null) {

            App.recomended.put(title, programs);
        }

        // A null or empty response renders nothing, caches nothing and ends the chain of requests.
        if (programs != null && programs.size() != 0) {

            items.clear();
            items.addAll(programs);

            // The adapter wraps items itself, so later responses only refill items and notify.
            if (adapter == null) {

                adapter = new PhoneAdapter(getActivity(), items, this);
                gridView.setAdapter(adapter);

            } else {

                adapter.notifyDataSetChanged();
            }

            hideProgressBar();

            // The cache gets its own copy of the programs, independent of later changes to that
            // list.
            saveCategoriesRecommended.put(lastLoadFeature, new ArrayList<> (programs));

            // The next entry is the first one not cached yet. For example, with index 1 selected
            // and 3 entries: the first response requests featureds[0], the next requests
            // featureds[2], and the third stops the chain.
            if (saveCategoriesRecommended.size() < featureds.size()) {

                for (Featured featured : featureds) {
                    if (!saveCategoriesRecommended.containsKey(featured)) {
                        lastLoadFeature = featured;
                        break;
                    }
                }
                getRecommended(lastLoadFeature);
            }
        }
    }

    @Override
    public void showError(Throwable throwable) {

        // Failures reported through ViewRecommended use the base error handling.
        super.showError();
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
    }

    @Override
    public void updateMenuCurrentPrograms(List<Channel> channels) {
    }

    @Override
    public void showActionsImage(Actions action) {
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

        // Items are filled only from program lists, so the cast holds; the channel is looked up
        // among available channels by the program's channel id.
        Program program = (Program) object;
        Channel channel = App.getAvailableChannelFromId(program.getChannelId());

        // A missing channel, or one with available other than 1, falls through to the package
        // lookup.
        if (channel != null && channel.available == 1) {

            App.currentPath.clear();
            App.currentPath.add("TV");
            App.currentPath.add("recommended");
            App.currentPath.add(getSelectedCategoryName());
            App.currentPath.add(channel.name);
            App.currentPath.add(String.valueOf(program.id));
            App.currentPath.add("player");

            App.sendChangePathEvent();

            Intent intent = new Intent(getActivity(), ActivityPlayer.class);
            // Unlike the live screen, IS_CHANNEL_STREAM_EXTRA is false here, and both the program
            // and channel ids are passed.
            intent.putExtra("IS_CHANNEL_STREAM_EXTRA", false);
            intent.putExtra("PROGRAM_ID_KEY", program.id);
            intent.putExtra("CHANNEL_ID_KEY", program.getChannelId());

            getActivity().startActivity(intent);

        } else {

            App.currentPackages = App.findPackageByChannelId(program.getChannelId());

            if (App.currentPackages != null) {

                // As on the live screen, the path is appended to rather than cleared before the
                // package name is added.
                App.currentPath.add(App.currentPackages.name);

                App.sendChangePathEvent();

                Intent intent = new Intent(getActivity(), PhoneActivityPackageDetail.class);
                getActivity().startActivity(intent);

            } else {

                // No package carries the channel, so only a toast is shown.
                Utils.showToast(getActivity().getApplicationContext(),
                        getActivity().getString(R.string.package_not_found));
            }
        }
    }
}
