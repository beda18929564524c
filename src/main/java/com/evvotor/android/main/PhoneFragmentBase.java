/*
 * Shared base for the phone browse screens. It builds a view that holds a grid RecyclerView plus
 * empty, error and progress layouts, and connects them to a PresenterBrowse. The presenter is
 * created in onViewCreated unless one was already set, and onResume and onPause are forwarded to
 * it, so it must exist by then. Subclasses supply updateItems and setCategoriesName. The
 * ViewBrowse load-error callbacks all lead into showError, which swaps the grid for an error panel
 * whose reload button calls updateItems again. selectedCategoryIndex and categoryNames together
 * resolve the current category name.
 */
package com.evvotor.android.main;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.program.PhoneFragmentProgramm;
import com.evvotor.tv.R;

import java.util.ArrayList;

public abstract class PhoneFragmentBase extends Fragment
        implements ViewBrowse {

    /**
     * Built in code in onCreateView rather than inflated, and added as a child of rootGridLayout,
     * so the error toggles hide and show it together with that layout.
     */
    public RecyclerView gridView;
    public ArrayList<Object> items;
    public PhoneAdapter adapter;
    public ArrayList<String> categoryNames = new ArrayList<>();
    public PresenterBrowse presenter;

    /**
     * Index into categoryNames; setCategory only stores it, so any reload after a category change
     * is left to the caller or subclass.
     */
    protected int selectedCategoryIndex = 0;

    private ViewGroup errorLayout;
    protected ViewGroup rootGridLayout;
    protected ViewGroup emptyLayout;
    public ViewGroup progressBarLayout;

    public GridLayoutManager layoutManager;

    public PhoneFragmentBase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_phone_base, container, false);

        rootGridLayout = rootView.findViewById(
                R.id.main_root_layout);

        emptyLayout = rootView.findViewById(
                R.id.main_empty_layout);

        errorLayout = rootView.findViewById(
                R.id.main_error_layout);

        gridView = new RecyclerView(getActivity());

        gridView.setHasFixedSize(true);

        // The column count comes from an integer resource, so it can differ per screen
        // configuration without code changes.
        int numberColomn =
                getActivity().getResources()
                        .getInteger(R.integer.phone_base_recycler_number_colomns);

        layoutManager = new GridLayoutManager(getContext(), numberColomn);
        gridView.setLayoutManager(layoutManager);
        gridView.setItemAnimator(new DefaultItemAnimator());

        rootGridLayout.addView(gridView);

        progressBarLayout = rootView.findViewById(
                R.id.main_progressBar_layout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A presenter assigned before the view exists is kept; the default implementation is
        // created only when none is set.
        if (presenter == null) {
            presenter = new PresenterBrowseImpl(this);
        }

        // Items load right away only when App already holds categories; otherwise nothing is
        // loaded here.
        if (App.categories != null && !App.categories.isEmpty()) {
            updateItems();
        }
    }

    protected void showProgressBar() {

        // The null check lets this run before onCreateView has assigned the layout.
        if (progressBarLayout != null)
            progressBarLayout.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {

        progressBarLayout.setVisibility(View.GONE);
    }

    public void setCategory(int categoryIndex) {

        selectedCategoryIndex = categoryIndex;
    }

    public String getSelectedCategoryName() {

        // Yields an empty string when the index is past the end of categoryNames, e.g. index 3
        // with two names gives "".
        String nameCategory = "";

        if (categoryNames != null &&
                categoryNames.size() > selectedCategoryIndex) {
            nameCategory = categoryNames.get(selectedCategoryIndex);
        }

        return nameCategory;
    }

    public abstract void updateItems();
    public abstract void setCategoriesName(ArrayList<String> categories);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Relies on onViewCreated, which runs before onResume, having assigned presenter.
        presenter.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        presenter.onPause();
    }

    @Override
    public void removeFromRecordSuccess() {
    }

    @Override
    public void loadLiveError(Throwable throwable) {

        showError();
        hideProgressBar();
    }

    @Override
    public void loadRecommendedError(Throwable throwable) {

        showError();
    }

    @Override
    public void loadCategoriesError(Throwable throwable) {

        showError();
    }

    @Override
    public void loadCurrentProgramsError(Throwable throwable) {

        showError();
    }

    @Override
    public void loadRecordedError(Throwable throwable) {

        showError();
    }

    @Override
    public void loadPackagesError(Throwable throwable) {

        showError();
    }

    protected void showError() {

        showErrorView();
        hideProgressBar();
    }

    protected void hideErrorView() {

        errorLayout.setVisibility(View.GONE);
        rootGridLayout.setVisibility(View.VISIBLE);
    }

    protected void showErrorView() {

        // PhoneFragmentProgramm instances skip the error panel entirely, so their grid stays
        // visible on failure.
        if (!(this instanceof PhoneFragmentProgramm)) {
            errorLayout.setVisibility(View.VISIBLE);
            rootGridLayout.setVisibility(View.GONE);

            Button reloadButton = errorLayout.findViewById(R.id.reload_main_fragment_button);

            // The listener is set again on every error; a tap hides the panel, shows the spinner
            // and asks the subclass to fetch again.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideErrorView();
                    showProgressBar();
                    updateItems();
                }
            });

            final TextView reloadTextView = errorLayout.findViewById(R.id.cant_load_main_fragment_text);

            // Subclasses not matched below keep whatever text the layout already has.
            if (this instanceof PhoneFragmentNowPlaying)
                reloadTextView.setText(R.string.phone_empty_now_playing_title);

            if (this instanceof PhoneFragmentRecommended)
                reloadTextView.setText(R.string.phone_empty_recommended_title);

            if (this instanceof PhoneFragmentRecorded)
                reloadTextView.setText(R.string.phone_error_recorded_title);

            if (this instanceof PhoneListPackagesFragment)
                reloadTextView.setText(R.string.phone_error_package_list_title);
        }
    }
}
