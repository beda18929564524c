/*
 * Records a level-1 analytics event of type "promo_code_attempt". The constructor hands the type
 * and level to StatEvent and keeps the entered promo code, as an int, in an immutable Params
 * object.
 */
package com.evvotor.android.analytics.promo;

import com.evvotor.android.analytics.StatEvent;

/**
 * Попытка ввода промо кода
 */
public class EventPromoCodeAttempt extends StatEvent {

    private static final String TYPE = "promo_code_attempt";
    private static final int LEVEL = 1;
    private final Params params;

    public EventPromoCodeAttempt(int promoCode) {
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
