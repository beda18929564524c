/*
 * Hosts the search fragment declared in its layout and tracks navigation: creating it resets the
 * app's current path to the single entry search, the search key opens a fresh search screen or
 * starts voice input, and Back logs an analytics event first.
 */
package com.evvotor.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;


public class ActivitySearch extends Activity {

    private FragmentSearch mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.currentPath.clear();
        App.currentPath.add("search");
        App.sendChangePathEvent();
        setContentView(R.layout.tv_activity_search);

        mFragment = (FragmentSearch) getFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onSearchRequested() {

        // With rows already shown, a new instance of this activity starts a blank search instead
        // of reusing the filled one.
        if (mFragment.hasResults()) {
            startActivity(new Intent(this, ActivitySearch.class));
        } else {
            mFragment.startRecognition();
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        App.getInstance()
                .registerEvent(new EventButtonAction(getLocalClassName() + EventButtonAction
                        .ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        super.onBackPressed();
    }
}
