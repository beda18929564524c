package com.evvotor.android.analytics;

/**
 * The application has started; type "app_start", level 1, no parameters.
 */
public class EventAppStart extends StatEvent {

    private final static String TYPE = "app_start";
    private final static int    LEVEL = 1;

    public EventAppStart()
    {
        super(TYPE, LEVEL);
    }
}
