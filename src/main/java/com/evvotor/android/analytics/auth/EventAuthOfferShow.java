/*
 * Records that the authorization offer was shown, as a StatEvent of type auth_offer_show at level
 * 1 with no parameters.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthOfferShow extends StatEvent {

    private final static String TYPE = "auth_offer_show";
    private final static int    LEVEL = 1;

    public EventAuthOfferShow()
    {
        super(TYPE, LEVEL);
    }

}
