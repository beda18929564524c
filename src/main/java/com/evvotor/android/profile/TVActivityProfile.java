package com.evvotor.android.profile;

import android.app.Activity;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class TVActivityProfile extends Activity {

    public static final  String SHARED_ELEMENT_VIEW = "SHARED_ELEMENT_VIEW";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_profile);
    }

    @Override
    public void onBackPressed() {
        // The event id is the activity class name followed by the back-pressed button id.
        App.getInstance().registerEvent(new EventButtonAction(getLocalClassName()+EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // This pops the last path element, skipping an empty list, and reports the new path before
        // closing.
        if(App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size()-1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }
}
