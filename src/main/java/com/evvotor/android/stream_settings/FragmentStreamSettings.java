/*
 * Shows the phone screen for picking stream quality as a vertical list with one row per
 * UtilsApi.QualityTypes value, built by VideoSettingsAdapter. Creating the view resets the shared
 * App.currentPath to the single segment "settings" and announces it. Tapping a row saves that
 * quality through App and moves the adapter's highlight to it.
 */
package com.evvotor.android.stream_settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotor.android.App;
import com.evvotor.android.Utils;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.tv.R;

import java.util.Arrays;

public class FragmentStreamSettings extends Fragment {
    private VideoSettingsAdapter adapter;

    public static FragmentStreamSettings newInstance() {
        FragmentStreamSettings fragment = new FragmentStreamSettings();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The path is cleared rather than appended to, so opening this screen always leaves
        // exactly one segment, whatever screen came before.
        App.currentPath.clear();
        App.currentPath.add("settings");
        App.sendChangePathEvent();
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.phone_settings_video_controller, container, false);

        RecyclerView qualityRecyclerView = rootView.findViewById(R.id.settings_video_quality_recyclerView);
        // If the layout has no list with this id, the view is returned without an adapter and the
        // adapter field stays null.
        if (qualityRecyclerView != null) {
            qualityRecyclerView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(App.getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            qualityRecyclerView.setLayoutManager(llm);

            qualityRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Rows follow the enum's declaration order. The listener reads the adapter field,
            // which is assigned before setAdapter, so it is set by the time any row can be tapped.
            // With no saved quality the list highlights AUTO, but nothing is saved until a row is
            // tapped.
            adapter = new VideoSettingsAdapter(Arrays.asList(UtilsApi.QualityTypes.values()),
                    new Utils.OnRecyclerItemClickListener() {
                        @Override
                        public void onRecyclerItemClick(View view, Object object) {
                            if (object instanceof UtilsApi.QualityTypes) {
                                final UtilsApi.QualityTypes qualityTypes = (UtilsApi.QualityTypes) object;
                                App.getInstance().saveSelectedQuality(qualityTypes);
                                // Saving alone does not repaint anything; updating the selection
                                // and notifying every row rebinds them all, so the old row loses
                                // its highlight and the new one gains it.
                                adapter.setSelectedQualityTypes(qualityTypes);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    },
                    App.getInstance().getSelectedQuality() != null ?
                            App.getInstance().getSelectedQuality() : UtilsApi.QualityTypes.AUTO);
            qualityRecyclerView.setAdapter(adapter);
        }

        return rootView;
    }


}
