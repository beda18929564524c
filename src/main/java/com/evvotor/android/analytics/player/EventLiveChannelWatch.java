package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

public class EventLiveChannelWatch extends StatEvent {

    private final static String TYPE = "live_channel_watch";
    private final static int    LEVEL = 1;

    class Params
    {
        final int  channel_id;  /* Идентификатор просматриваемого канала */
        final boolean start;        /* Флаг означает факт переключения на канал, либо выход с него */
        final boolean overlay;      /* Флаг означает, показывался ли пользователю оверлей */

        public Params(int channelId, boolean start, boolean overlay) {
            channel_id = channelId;
            this.start = start;
            this.overlay = overlay;
        }
    }

    /**
     * params and its fields are package-private here rather than private as in most other events,
     * so classes in this package can read them.
     */
    final Params params;

    public EventLiveChannelWatch(int channelId, boolean start, boolean overlay)
    {
        super(TYPE, LEVEL);
        this.params = new Params(channelId, start, overlay);
    }

}
