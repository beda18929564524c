package com.evvotor.android.launch;

import android.os.Bundle;

import com.evvotor.android.App;

public class ActivityTVLauncher extends ActivityBaseLauncher
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the TV interface starts without the phone-or-TV choice.
        App.appType = App.AppType.TV;
        super.onCreate(savedInstanceState);
    }
}
