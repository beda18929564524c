/*
 * Records a level-1 analytics event of type "promo_prompt". The constructor passes the type and
 * level to StatEvent and keeps the promotion's numeric id in an immutable Params object.
 */
package com.evvotor.android.analytics.promo;

import com.evvotor.android.analytics.StatEvent;

/**
 * Показан промпт с предложением подключить акцию
 */
public class EventPromoPrompt extends StatEvent {

    private static final String TYPE = "promo_prompt";
    private static final int LEVEL = 1;
    private final Params params;

    public EventPromoPrompt(long id) {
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
