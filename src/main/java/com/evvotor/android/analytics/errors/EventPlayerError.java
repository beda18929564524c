/*
 * Reports a playback error as a StatEvent of type player_error at level 3. The constructor copies
 * the code, message, extra data and stream URL into a nested Params holder in the same order.
 */
package com.evvotor.android.analytics.errors;

import com.evvotor.android.analytics.StatEvent;

/**
 * Произошла ошибка проигрывания.
 */
public class EventPlayerError extends StatEvent {

    private final static String TYPE = "player_error";
    private final static int    LEVEL = 3;

    class Params
    {
        private final int    code;
        private final String message;
        private final String data;
        private final String stream_url;

        public Params(int code, String message, String data, String stream_url)
        {
            this.code = code;
            this.message = message;
            this.data = data;
            this.stream_url = stream_url;
        }
    }

    private final Params params;

    /**
     * All four arguments are stored unchecked, so a null data or stream_url string stays null in
     * the event.
     */
    public EventPlayerError(int code, String message, String data, String stream_url)
    {
        super(TYPE, LEVEL);
        this.params = new Params(code, message, data, stream_url);
    }
}
