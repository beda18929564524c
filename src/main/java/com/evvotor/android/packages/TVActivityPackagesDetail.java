/*
 * Hosts the package detail screen; the layout inflated in onCreate holds the detail fragment. Back
 * presses and activity results pass through here before the fragment sees them.
 */
package com.evvotor.android.packages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvotor.android.App;
import com.evvotor.android.analytics.EventButtonAction;
import com.evvotor.tv.R;

public class TVActivityPackagesDetail extends Activity {
	public static final String SHARED_ELEMENT_VIEW = "SHARED_ELEMENT_VIEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_activity_tariff_detail);
	}

	@Override
	public void onBackPressed() {
		App.getInstance().registerEvent(new EventButtonAction(this.getLocalClassName() + EventButtonAction.ButtonIds.ACTIVITY_BACK_PRESSED.toString() ));
		// The size check keeps an empty App.currentPath from being indexed at -1. Otherwise its
		// last entry is dropped and the change is broadcast before the activity closes.
		if (App.currentPath.size() > 0) {
			App.currentPath.remove(App.currentPath.size() - 1);
			App.sendChangePathEvent();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		App.log("TVActivityPackagesDetail onActivityResult  ", " request code " + requestCode + " resultCode " + resultCode);
		// Results are forwarded by hand to the fragment with id fragment; nothing is forwarded if
		// that fragment is absent.
		TVFragmentPackagesDetail fragment = ((TVFragmentPackagesDetail) getFragmentManager().findFragmentById(R.id.fragment));
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
