/*
 * Records a successful authentication as a StatEvent of type auth_success at level 1. It holds the
 * auth key and the flag for whether authentication is blocked in a nested Params object.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthSuccess extends StatEvent {

    private final static String TYPE = "auth_success";
    private final static int    LEVEL = 1;

    class Params {
        private final String  authkey;
        private final boolean auth_blocked;

        public Params(String authkey, boolean authBlocked) {
            this.authkey = authkey;
            auth_blocked = authBlocked;
        }
    }

    private final Params params;

    public EventAuthSuccess(String authkey, boolean authBlocked)
    {
        super(TYPE, LEVEL);
        this.params = new Params(authkey, authBlocked);
    }
}
