package com.evvotor.android.analytics;

/**
 * Base of every analytics event. Gson serializes the event as one record of the "log" request:
 * type and level, plus the params a subclass adds.
 */
public class StatEvent {

    private final String type;
    private final int    level;

    protected StatEvent(String type, int level)
    {
        this.type = type;
        this.level = level;
    }

    public String getEventType()
    {
        return type;
    }
}
