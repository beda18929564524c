/*
 * Records a logout as a StatEvent of type auth_logout at level 1, with no extra parameters.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthLogout extends StatEvent {

    private final static String TYPE = "auth_logout";
    private final static int    LEVEL = 1;

    public EventAuthLogout()
    {
        super(TYPE, LEVEL);
    }
}
