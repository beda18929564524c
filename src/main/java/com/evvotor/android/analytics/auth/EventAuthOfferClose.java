package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

/**
 * Пользователь закрыл страницу с информацией авторизации. Дополнительно передаются данные, отражающие вовлеченность пользователя в процесс.
 */
public class EventAuthOfferClose extends StatEvent {
    private static final String TYPE = "auth_offer_close";
    private final static int    LEVEL = 1;

    /**
     * Scroll is nested inside Params, so percentage and px always travel together under the scroll
     * field.
     */
    class Scroll {
        final float percentage;
        final int   px;

        public Scroll(float percentage, int px) {
            this.percentage = percentage;
            this.px = px;
        }
    }
    class Params {
        final long   time_delta;
        final Scroll scroll;

        public Params(long time_delta, Scroll scroll) {
            this.time_delta = time_delta;
            this.scroll = scroll;
        }
    }
    private final Params params;

    /**
     * @param timeDelta time from offer show to offer close
     * @param percentage value of percents of offer text page displayed to user
     * @param px displayed scroll offset in pixels
     */
    public EventAuthOfferClose(long timeDelta, float percentage, int px)
    {
        super(TYPE, LEVEL);
        // NaN or infinite percentages are reported as zero
        float fraction = Float.isNaN(percentage) || Float.isInfinite(percentage) ? 0.0F : percentage;
        // Only NaN and infinity are replaced. A negative or over-range percentage and any px value
        // are stored unchanged, so 12.5F stays 12.5F.
        this.params = new Params(timeDelta, new Scroll(fraction, px));
    }
}
