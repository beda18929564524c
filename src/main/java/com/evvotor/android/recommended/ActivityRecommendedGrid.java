/*
 * Hosts the recommended-programs grid. onCreate reads the title, plugin, method and
 * request-parameter strings from the launching intent's extras and places a new
 * FragmentRecommendedGrid built from them into the layout's grid container. onBackPressed logs an
 * analytics event and pops the last entry of the shared App.currentPath before the default back
 * handling runs.
 */
package com.evvotor.android.recommended;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class ActivityRecommendedGrid extends Activity {

    public final static String PARAM_TITLE = "PARAM_TITLE";
    public final static String PARAM_PLUGIN = "PARAM_PLUGIN";
    public final static String PARAM_METHOD = "PARAM_METHOD";
    public final static String PARAM_REQUEST_PARAMS = "PARAM_REQUEST_PARAMS";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_recommended);
        getWindow().setBackgroundDrawableResource(R.color.main_default_background_color);

        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null when it has none
        // and the getString calls below would then throw.
        Bundle extras = intent.getExtras();
        String title = extras.getString(PARAM_TITLE);
        String plugin = extras.getString(PARAM_PLUGIN);
        String method = extras.getString(PARAM_METHOD);
        String requestParams = extras.getString(PARAM_REQUEST_PARAMS);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.vertical_grid_fragment, FragmentRecommendedGrid.newInstance(title, plugin, method, requestParams)).commit();
    }

    @Override
    public void onBackPressed() {
        App.getInstance().registerEvent(new EventButtonAction(getLocalClassName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // The size check keeps remove from throwing on an empty path, and the path change is
        // broadcast only when an entry was actually removed.
        if (App.currentPath.size() > 0) {
            App.currentPath.remove(App.currentPath.size()-1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }
}
