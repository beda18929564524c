/*
 * Records a level-1 analytics event of type "settings_aspect_change". The constructor hands the
 * type and level to StatEvent, then keeps the aspect ratio before and after the change as a pair
 * of strings in one immutable Params object.
 */
package com.evvotor.android.analytics.settings;

import com.evvotor.android.analytics.StatEvent;

/**
 * Изменение режима экрана
 */
public class EventSettingsAspectChange extends StatEvent {

    private static final String TYPE = "settings_aspect_change";
    private static final int LEVEL = 1;
    private final Params params;

    public EventSettingsAspectChange(String oldAspectRatio, String newAspectRatio) {
        super(TYPE, LEVEL);
        this.params = new Params(oldAspectRatio, newAspectRatio);
    }

    class Params {

        private final String old_aspect_ratio;
        private final String new_aspect_ratio;

        public Params(String oldAspectRatio, String newAspectRatio) {
            old_aspect_ratio = oldAspectRatio;
            // Both values are stored as given, so equal or null ratios are recorded unchanged.
            new_aspect_ratio = newAspectRatio;
        }

    }

}
