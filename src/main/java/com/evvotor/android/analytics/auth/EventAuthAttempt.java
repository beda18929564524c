/*
 * Records an authentication attempt as a StatEvent of type auth_attempt at level 1, keeping the
 * token it was given in a nested Params holder.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthAttempt extends StatEvent {

    private final static String TYPE = "auth_attempt";
    private final static int    LEVEL = 1;

    class Params
    {
        public final String token;

        public Params(String token) {
            this.token = token;
        }
    }

    private final Params params;

    public EventAuthAttempt(String token)
    {
        super(TYPE, LEVEL);
        this.params = new Params(token);
    }
}
