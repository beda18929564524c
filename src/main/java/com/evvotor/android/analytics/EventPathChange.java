package com.evvotor.android.analytics;

import android.text.TextUtils;

/**
 * The user moved to another screen; path holds the screens from the root to the current one.
 */
public class EventPathChange extends StatEvent {

    private final static String TYPE = "path_change";
    private final static int    LEVEL = 1;

    class Params
    {
        private final String[] path;

        public Params(String[] path)
        {
            this.path = path;
        }
    }

    private final Params params;

    public EventPathChange(String[] path)
    {
        super(TYPE, LEVEL);
        this.params = new Params(path);
    }

    /**
     * The path as one screen name, steps joined with "/", e.g. "login/offer".
     */
    public String getPath()
    {
        return TextUtils.join("/", params.path);
    }
}
