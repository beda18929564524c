/*
 * Runs the TV quality picker as a leanback guided step inside its own activity. onCreate appends
 * "settings" to the shared App.currentPath, announces it, then adds StepFragment, which lists four
 * quality actions with the saved one checked. Clicking an action saves that quality and finishes
 * the activity. finish, reached that way or by back, removes the last path segment and announces
 * the change again.
 */
package com.evvotor.android.stream_settings;

import android.app.Activity;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.evvotor.android.App;
import com.evvotor.android.api.UtilsApi;
import com.evvotor.tv.R;

import java.util.List;

public class TVActivityStreamSettings extends Activity {
    /**
     * Action ids for the four rows; onCreateActions and onGuidedActionClicked rely on the same
     * id-to-quality mapping, so both must change together.
     */
    private static final int AUTO = 0;
    private static final int LOW = 1;
    private static final int MEDIUM = 2;
    private static final int HIGH = 3;

    /**
     * Builds one checkable row; the id given here is the value onGuidedActionClicked compares
     * against.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title, boolean isChecked) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .checked(isChecked)
                .build());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Appends instead of clearing, so the previous screen's segments stay beneath this one
        // until finish removes it.
        App.currentPath.add("settings");

        App.sendChangePathEvent();

        super.onCreate(savedInstanceState);

        GuidedStepFragment.add(getFragmentManager(), StepFragment.newInstance());
   }

    @Override
    public void finish() {
        // Pops the segment that onCreate pushed, whether a quality was picked or back was pressed.
        if (App.currentPath.size() > 0) {
            // Guarded so an empty path is left alone instead of calling remove with index -1.
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }
        super.finish();
    }

    public static class StepFragment extends GuidedStepFragment {
        public static StepFragment newInstance() {
            Bundle args = new Bundle();
            StepFragment fragment = new StepFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int onProvideTheme() {
            return R.style.Nemo_TV_Leanback_GuidedStep;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = "Выберите качество вещания";
            return new GuidanceStylist.Guidance(title, "", "", null);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // If no quality has been saved this is null, and none of the four rows starts checked.
            UtilsApi.QualityTypes qualityTypes = App.getInstance().getSelectedQuality();
            addAction(actions, AUTO, UtilsApi.QualityTypes.AUTO.getName(), qualityTypes == UtilsApi.QualityTypes.AUTO);
            addAction(actions, LOW, UtilsApi.QualityTypes.LOW.getName(), qualityTypes == UtilsApi.QualityTypes.LOW);
            addAction(actions, MEDIUM, UtilsApi.QualityTypes.MEDIUM.getName(), qualityTypes == UtilsApi.QualityTypes.MEDIUM);
            addAction(actions, HIGH, UtilsApi.QualityTypes.HIGH.getName(), qualityTypes == UtilsApi.QualityTypes.HIGH);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Each matching branch saves the quality and finishes the activity, and finish then
            // pops the path segment. An id matching none of the four does nothing and the picker
            // stays open.
            if(action.getId() == AUTO) {
                App.getInstance().saveSelectedQuality(UtilsApi.QualityTypes.AUTO);
                getActivity().finish();
            }
            if(action.getId() == LOW) {
                App.getInstance().saveSelectedQuality(UtilsApi.QualityTypes.LOW);
                getActivity().finish();
            }
            if(action.getId() == MEDIUM) {
                App.getInstance().saveSelectedQuality(UtilsApi.QualityTypes.MEDIUM);
                getActivity().finish();
            }
            if(action.getId() == HIGH) {
                App.getInstance().saveSelectedQuality(UtilsApi.QualityTypes.HIGH);
                getActivity().finish();
            }
        }
    }
}
