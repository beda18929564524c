package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

/**
 * Событие перемотки потока.
 */
public class EventSeeking extends StatEvent {

    private final static String TYPE = "seeking";
    private final static int    LEVEL = 1;

    /**
     * Params is a non-static inner class, so it can only be created with an enclosing
     * EventSeeking.
     */
    class Params
    {
        private final long time;

        /**
         * Конструктор
         * @param time - время, на котором была выполнена перемотка
         */
        public Params(long time)
        {
            this.time = time;
        }
    }
    private final Params params;

    /**
     * Конструктор события о перемотке потока.
     *
     * @param time - время, на котором была выполнена перемотка
     */
    public EventSeeking(long time)
    {
        super(TYPE, LEVEL);
        // time is stored with no range check, so zero and negative values are kept too.
        this.params = new Params(time);
    }

}
