/*
 * Forces the phone interface type before the base launcher's onCreate reads App.appType.
 */
package com.evvotor.android.launch;

import android.os.Bundle;

import com.evvotor.android.App;

public class ActivityPhoneLauncher extends ActivityBaseLauncher
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        App.appType = App.AppType.PHONE;
        super.onCreate(savedInstanceState);
    }
}
