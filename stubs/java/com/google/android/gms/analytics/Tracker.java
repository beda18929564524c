// Stand-in for Google Analytics' Tracker, which no registry serves.
// Only the members App calls; it keeps the hits it is given and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final int configResId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (screenName != null) {
            hit.put("cd", screenName);
        }
        hits.add(hit);
    }
}
