package com.evvotor.android.analytics;

/**
 * A dialog or system message was shown to the user; the message is its text.
 */
public class EventViewSystemwindow extends StatEvent {

    private final static String TYPE = "view_systemwindow";
    private final static int    LEVEL = 1;

    class Params
    {
        private final String message;

        public Params(String message)
        {
            this.message = message;
        }
    }

    private final Params params;

    public EventViewSystemwindow(String message)
    {
        super(TYPE, LEVEL);
        this.params = new Params(message);
    }
}
