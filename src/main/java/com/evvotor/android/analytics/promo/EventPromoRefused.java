/*
 * Records a level-1 analytics event of type "promo_refused". The constructor passes the type and
 * level to StatEvent and keeps the refused promotion's numeric id in an immutable Params object.
 */
package com.evvotor.android.analytics.promo;

import com.evvotor.android.analytics.StatEvent;

/**
 * Пользователь отказался от подключения акции
 */
public class EventPromoRefused extends StatEvent {

    private static final String TYPE = "promo_refused";
    private static final int LEVEL = 1;
    private final Params params;

    public EventPromoRefused(long id) {
        super(TYPE, LEVEL);
        params = new Params(id);
    }

    class Params {

        final long id;

        public Params(long id) {
            this.id = id;
        }

    }

}
