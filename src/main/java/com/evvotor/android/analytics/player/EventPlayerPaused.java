/*
 * Records that playback was paused, as a StatEvent of type player_paused at level 1 with no
 * parameters.
 */
package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

public class EventPlayerPaused extends StatEvent {

    private final static String TYPE = "player_paused";
    private final static int    LEVEL = 1;

    public EventPlayerPaused()
    {
        super(TYPE, LEVEL);
    }

}
