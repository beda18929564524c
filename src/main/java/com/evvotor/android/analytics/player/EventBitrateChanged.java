/*
 * Records a switch in stream quality as a StatEvent of type bitrate_changed at level 1.
 */
package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

/**
 * Поток переключился на качество
 */
public class EventBitrateChanged extends StatEvent {

    private final static String TYPE = "bitrate_changed";
    private final static int    LEVEL = 1;

    class Params
    {
        private final String bitrate;
        private final String old_bitrate;

        public Params(String bitrate, String old_bitrate)
        {
            this.bitrate = bitrate;
            this.old_bitrate = old_bitrate;
        }
    }

    private final Params params;

    /**
     * The new bitrate comes first and the previous one second. Both are strings kept as given, and
     * the two are not compared.
     */
    public EventBitrateChanged(String bitrate, String oldBitrate)
    {
        super(TYPE, LEVEL);
        this.params = new Params(bitrate, oldBitrate);
    }

}
