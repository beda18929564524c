/*
 * Records a level-1 analytics event of type "promo_code_activated". The constructor passes the
 * type and level to StatEvent, then wraps the activated promo code, held as an int, in an
 * immutable Params object.
 */
package com.evvotor.android.analytics.promo;

import com.evvotor.android.analytics.StatEvent;

/**
 * Промо код учпешно активирован
 */
public class EventPromoCodeActivated extends StatEvent {

    private static final String TYPE = "promo_code_activated";
    private static final int LEVEL = 1;
    private final Params params;

    public EventPromoCodeActivated(int promoCode) {
        super(TYPE, LEVEL);
        params = new Params(promoCode);
    }

    class Params {

        final int promo_code;

        public Params(int promo_code) {
            this.promo_code = promo_code;
        }

    }

}
