/*
 * Base activity that, in onCreate, copies the application object, its shared NemoApi client and
 * its preferences into public fields, so subclasses can use them after calling super.onCreate.
 */
package com.evvotor.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evvotor.android.api.NemoApi;

public class ActivityBase extends Activity {

    public App app;
    public SharedPreferences preferences;
    public NemoApi nemoApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        nemoApi = App.nemoApi;
        preferences = App.getPreferences();
    }
}
