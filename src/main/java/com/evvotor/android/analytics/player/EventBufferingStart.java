package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

/**
 * Возникает, когда проигрываемый поток переводится в режим ожидания re-buffering'а.
 */
public class EventBufferingStart extends StatEvent {

    /**
     * Type "buffering_start", level 1; no parameters, only type and level.
     */
    private final static String TYPE = "buffering_start";
    private final static int    LEVEL = 1;

    public EventBufferingStart()
    {
        super(TYPE, LEVEL);
    }

}
