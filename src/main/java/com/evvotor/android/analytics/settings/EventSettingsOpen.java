/*
 * Records a level-1 analytics event of type "settings_open"; it carries no parameters beyond the
 * type and level passed to StatEvent.
 */
package com.evvotor.android.analytics.settings;

import com.evvotor.android.analytics.StatEvent;

/**
 * Настройки открыты
 */
public class EventSettingsOpen extends StatEvent {

    private static final String TYPE = "settings_open";
    private static final int LEVEL = 1;


    public EventSettingsOpen() {
        super(TYPE, LEVEL);
    }

}
