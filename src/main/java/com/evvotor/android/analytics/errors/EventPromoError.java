/*
 * Reports a failure to load data for the promo block as a StatEvent of type promo_error at level
 * 3, carrying only the message passed to the constructor.
 */
package com.evvotor.android.analytics.errors;

import com.evvotor.android.analytics.StatEvent;

/**
 * Не удалось получить информацию для промо блока.
 */
public class EventPromoError extends StatEvent {

    private final static String TYPE = "promo_error";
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

    public EventPromoError(String message)
    {
        super(TYPE, LEVEL);
        this.params = new Params(message);
    }

}
