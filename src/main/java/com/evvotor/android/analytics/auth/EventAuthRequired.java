/*
 * Records that authentication was required, using the type string auth_prompt at level 1, with no
 * parameters.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthRequired extends StatEvent {

    private final static String TYPE = "auth_prompt";
    private final static int    LEVEL = 1;

    public EventAuthRequired()
    {
        super(TYPE, LEVEL);
    }
}
