/*
 * Reports a failure to get content as a StatEvent of type content_error. Unlike the auth and
 * player events it uses level 3, and it carries only the message string passed to the constructor.
 */
package com.evvotor.android.analytics.errors;

import com.evvotor.android.analytics.StatEvent;

/**
 * Не удалось получить контент.
 */
public class EventContentError extends StatEvent {

    private final static String TYPE = "content_error";
    private final static int    LEVEL = 3;

    class Params
    {
        private final String message;

        public Params(String message)
        {
            this.message = message;
        }
    }

    private final Params params;

    public EventContentError(String message)
    {
        super(TYPE, LEVEL);
        this.params = new Params(message);
    }

}
