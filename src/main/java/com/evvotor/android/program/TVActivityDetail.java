/*
 * Shows the program detail fragment for the channel and program ids given in the launching Intent,
 * and trims App.currentPath when the user backs out.
 */
package com.evvotor.android.program;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class TVActivityDetail extends Activity {

    public final static String SHARED_ELEMENT_VIEW = "SHARED_ELEMENT_VIEW";


    public final static String CHANNEL_ID_KEY = "CHANNEL_ID_KEY";
    public final static String PROGRAM_ID_KEY = "PROGRAM_ID_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_detail);
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        // Both ids default to -1 when absent; a missing or negative channel id closes the activity
        // without showing anything.
        int channelId = bundle.getInt(CHANNEL_ID_KEY, -1);
        int programlId = bundle.getInt(PROGRAM_ID_KEY, -1);


        if (channelId >= 0) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_detail,
                    TVFragmentProgrammDetail.newInstance(channelId,programlId))
                    .commit();
        } else finish();
    }


    @Override
    public void onBackPressed() {

        App.getInstance().registerEvent(new EventButtonAction(this.getLocalClassName() +
                EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString()));
        // Drops the last two path entries only when more than two exist: size 4 becomes 2, while
        // size 2 is left alone. Listeners hear of the new path before the activity closes.
        if (App.currentPath.size() > 2) {
            App.currentPath.remove(App.currentPath.size() - 1);
            App.currentPath.remove(App.currentPath.size() - 1);
            App.sendChangePathEvent();
        }
        super.onBackPressed();
    }
}
