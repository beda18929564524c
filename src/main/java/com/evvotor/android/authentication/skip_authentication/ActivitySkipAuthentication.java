/*
 * Asks the user to confirm going on without signing in, showing a message taken from the
 * MESSAGE_STRING_KEY intent extra. On TV this is a leanback guided step with Back and Continue
 * actions. On phone it is a layout with back and agree buttons. Any other app type finishes at
 * once. Only agreeing sets RESULT_OK before finishing. Back or cancel finishes without setting a
 * result, so the caller gets Android's default cancelled result. The navigation path gains a "skip
 * registration" entry and the change is sent on each creation.
 */
package com.evvotor.android.authentication.skip_authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

import java.util.List;

public class ActivitySkipAuthentication extends Activity {

    public static final String MESSAGE_STRING_KEY = "MESSAGE_STRING_KEY";
    /**
     * Action ids for the guided step: CONTINUE is 0 and BACK is 1. onGuidedActionClicked compares
     * them against the clicked action's id.
     */
    private static final int CONTINUE = 0;
    private static final int BACK = 1;

    public static class FirstStepFragment extends GuidedStepFragment {

        public static final String ARGS_MESSAGE = "message";

        /**
         * Stores the message in the argument bundle rather than a field, so it survives the
         * fragment being recreated by the framework.
         */
        public static FirstStepFragment newInstance(String message) {
            Bundle args = new Bundle();
            args.putString(ARGS_MESSAGE, message);
            FirstStepFragment fragment = new FirstStepFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int onProvideTheme() {
            return R.style.Nemo_TV_Leanback_GuidedStep;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Relies on the arguments set by newInstance. A fragment built any other way has no
            // arguments bundle to read.
            final String message = getArguments().getString(ARGS_MESSAGE);

            // The message becomes the guidance title, with an empty description and breadcrumb and
            // no icon.
            return new GuidanceStylist.Guidance(
                    message,
                    "",
                    "",

                    null
            );
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            // Back is added first, so it is listed above Continue.
            addAction(actions, BACK, getResources().getString(R.string.back_title), "");
            addAction(actions, CONTINUE, getResources().getString(R.string.user_skip_title), "");
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            if (action.getId() == CONTINUE) {
                App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.CONTINUE_UID_REGISTRATION.toString()));
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            } else {
                App.getInstance().registerEvent(new EventButtonAction(getClass().getSimpleName() + EventButtonAction.ButtonIds.CANCEL_UID_REGISTRATION.toString()));
                getActivity().finish();
            }
        }

    }

    /**
     * Builds one guided action with the given id, title and description, and appends it to the
     * list.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title, String desc) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The path entry is added before super.onCreate and without clearing, so it stacks on the
        // caller's path, for example "registration" followed by "skip registration".
        App.currentPath.add("skip registration");

        App.sendChangePathEvent();

        super.onCreate(savedInstanceState);

        String message = getIntent().getStringExtra(MESSAGE_STRING_KEY);

        // On TV the fragment manager restores the step after recreation, so adding it again would
        // stack a second copy. The phone layout is set on every creation.
        if (savedInstanceState == null || App.appType != App.AppType.TV) {

            if (App.appType == App.AppType.TV){
                GuidedStepFragment.add(getFragmentManager(), FirstStepFragment.newInstance(message));
            } else if (App.appType == App.AppType.PHONE){

                setContentView(R.layout.phone_activity_skip_authentication);

                Button backButton = findViewById(R.id.back_button);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.CANCEL_UID_REGISTRATION.toString()));
                        // Goes through the activity's normal back handling, which finishes it
                        // without a result.
                        ActivitySkipAuthentication.this.onBackPressed();
                    }
                });


                Button agreeButton = findViewById(R.id.agree_button);
                agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.getInstance().registerEvent(new EventButtonAction(this.getClass().getSimpleName() + EventButtonAction.ButtonIds.CONTINUE_UID_REGISTRATION.toString()));
                        Intent returnIntent = new Intent();
                        ActivitySkipAuthentication.this.setResult(Activity.RESULT_OK, returnIntent);
                        ActivitySkipAuthentication.this.finish();
                    }
                });

                TextView textView = (TextView)findViewById(R.id.eula_title_textview);

                textView.setText(message);

            } else {
                // With neither TV nor phone there is no UI to show, so the activity closes
                // straight away.
                finish();
            }
        }
    }


}
