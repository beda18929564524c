package com.evvotor.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.evvotor.android.launch.ActivityBaseLauncher;
import com.evvotor.tv.R;

/**
 * Restarts the launcher when the screen turns back on after being turned off.
 */
public class TVActivityMain extends Activity {

    private BroadcastReceiver receiverScreen;
    /**
     * Set by SCREEN_OFF and cleared by SCREEN_ON. A SCREEN_ON with no SCREEN_OFF before it does
     * nothing.
     */
    private boolean isScreenOffCalled = false;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_main);
		
		activity = this;
		
		// Restarts the launcher when the screen comes back on after being turned off
		receiverScreen = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        
            	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            		if(isScreenOffCalled) {
            			isScreenOffCalled = false;
    		    		// Opens the launcher in a new task, then closes this activity.
    		    		startActivity(new Intent(activity, ActivityBaseLauncher.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    		    		finish();
            		}
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    isScreenOffCalled = true;
                }            		
            }
        };
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Both registrations belong to one receiver, so the single unregisterReceiver in onDestroy
        // removes both. Screen-off pauses and stops the activity, so the receiver stays until
        // destroy to see screen-on.
        registerReceiver(receiverScreen, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(receiverScreen, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        unregisterReceiver(receiverScreen);
    }
}
