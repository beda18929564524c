/*
 * Records a level-1 analytics event of type "settings_bitrate_change". The constructor hands the
 * type and level to StatEvent, then keeps the stream quality before and after the change as a pair
 * of strings in one immutable Params object.
 */
package com.evvotor.android.analytics.settings;

import com.evvotor.android.analytics.StatEvent;

/**
 * Изменение качества потока
 */
public class EventSettingsBitrateChange extends StatEvent {

    private static final String TYPE = "settings_bitrate_change";
    private static final int LEVEL = 1;
    private final Params params;

    public EventSettingsBitrateChange(String oldBitrate, String newBitrate) {
        super(TYPE, LEVEL);
        this.params = new Params(oldBitrate, newBitrate);
    }

    class Params {

        private final String old_bitrate;
        private final String new_bitrate;

        public Params(String oldBitrate, String newBitrate) {
            old_bitrate = oldBitrate;
            // Both values are stored as given, with no check that they differ.
            new_bitrate = newBitrate;
        }

    }

}
