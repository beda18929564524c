package com.evvotor.android.analytics;

/**
 * Base of every analytics event. Gson serializes the event as one record of the "log" request:
 * type, level and the time it happened (unix seconds), plus the params a subclass adds.
 */
public class StatEvent {

    private final String type;
    private final int    level;
    private final long   timestamp;

    protected StatEvent(String type, int level)
    {
        this.type = type;
        this.level = level;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public String getEventType()
    {
        return type;
    }
}
