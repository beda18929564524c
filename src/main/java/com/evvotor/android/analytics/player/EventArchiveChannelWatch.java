/*
 * Records watching an archived program on a channel as a StatEvent of type archive_channel_watch
 * at level 1. It keeps the channel id, program id, a start flag and an overlay flag.
 */
package com.evvotor.android.analytics.player;

import com.evvotor.android.analytics.StatEvent;

public class EventArchiveChannelWatch extends StatEvent {

    private final static String TYPE = "archive_channel_watch";
    private final static int    LEVEL = 1;

    class Params
    {
        private final int     channel_id;
        private final long    program_id;
        private final boolean start;
        private final boolean overlay;  /* Признак отображения оверлея */

        public Params(int channelId, long programId, boolean start, boolean overlay) {
            channel_id = channelId;
            program_id = programId;
            this.start = start;
            this.overlay = overlay;
        }
    }

    private final Params params;

    /**
     * The program id comes last here but second in Params, and the constructor reorders it.
     * Because it is a long and the two flags are booleans, a call with the arguments in the wrong
     * order does not compile.
     */
    public EventArchiveChannelWatch(int channelId, boolean start, boolean overlay, long programId)
    {
        super(TYPE, LEVEL);
        this.params = new Params(channelId, programId, start, overlay);
    }

}
