/*
 * Records the end of buffering as a StatEvent of type buffering_complete at level 1, with no
 * parameters.
 */
package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

/**
 * Возникает, когда закончился процесс буферизации.
 */
public class EventBufferingComplete extends StatEvent {

    private final static String TYPE = "buffering_complete";
    private final static int    LEVEL = 1;

    public EventBufferingComplete()
    {
        super(TYPE, LEVEL);
    }

}
