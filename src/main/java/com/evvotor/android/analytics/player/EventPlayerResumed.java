/*
 * Records that playback was resumed, as a StatEvent of type player_resumed at level 1 with no
 * parameters.
 */
package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

public class EventPlayerResumed extends StatEvent {

    private final static String TYPE = "player_resumed";
    private final static int    LEVEL = 1;

    public EventPlayerResumed()
    {
        super(TYPE, LEVEL);
    }

}
