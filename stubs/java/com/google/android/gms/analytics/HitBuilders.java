// Stand-in for Google Analytics' HitBuilders, which no registry serves.
// Only the builders and members App calls; the Tracker stand-in sends nothing, so a hit is an
// empty map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            return this;
        }

        public AppViewBuilder setNewSession() {
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder {

        public EventBuilder(String category, String action) {
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
