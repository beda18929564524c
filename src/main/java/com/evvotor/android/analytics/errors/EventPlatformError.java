/*
 * Reports a general API error as a StatEvent of type platform_error at level 3, holding the
 * numeric code and message exactly as passed in.
 */
package com.evvotor.android.analytics.errors;

import com.evvotor.android.analytics.StatEvent;

/**
 * Общая ошибка API.
 */
public class EventPlatformError extends StatEvent {

    private final static String TYPE = "platform_error";
    private final static int    LEVEL = 3;

    class Params
    {
        private final int    code;
        private final String message;

        public Params(int code, String message)
        {
            this.code = code;
            this.message = message;
        }
    }

    private final Params params;

    /**
     * The code is a plain int with no range check, so zero or negative values are kept as they
     * are.
     */
    public EventPlatformError(int code, String message)
    {
        super(TYPE, LEVEL);
        this.params = new Params(code, message);
    }

}
