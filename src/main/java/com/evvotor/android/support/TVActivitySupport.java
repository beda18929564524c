/*
 * Shows the TV support layout. On back it logs an event named by the activity's class name plus
 * the back-press id, drops the last App.currentPath segment and announces it, then closes.
 */
package com.evvotor.android.support;

import android.app.Activity;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class TVActivitySupport extends Activity {
    public static final String SHARED_ELEMENT_VIEW = "SHARED_ELEMENT_VIEW";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_support);
    }

    @Override
    public void onBackPressed() {
        App.getInstance().registerEvent(new EventButtonAction(getLocalClassName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));

        // Skipped when the path is empty.
        if (App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }

        super.onBackPressed();
    }

}
