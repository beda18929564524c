/*
 * Records a level-1 analytics event of type "promo_error". The constructor hands the type and
 * level to StatEvent, then stores the promotion id, the numeric error code and the message text
 * together in one immutable Params object.
 */
package com.evvotor.android.analytics.promo;

import com.evvotor.android.analytics.StatEvent;

/**
 * Ошибка при запросе акции
 */
public class EventPromoError extends StatEvent {

    private static final String TYPE = "promo_error";
    private static final int LEVEL = 1;
    private final Params params;

    public EventPromoError(int id, int error, String message) {
        super(TYPE, LEVEL);
        params = new Params(id, error, message);
    }

    class Params {

        final int id;
        final int error;
        final String message;

        public Params(int id, int error, String message) {
            this.id = id;
            this.error = error;
            // The message is kept exactly as passed, a null message included.
            this.message = message;
        }

    }

}
