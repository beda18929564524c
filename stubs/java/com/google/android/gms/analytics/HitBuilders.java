// Stand-in for Google Analytics' HitBuilders, which no registry serves.
// Only the builders and members App calls; a hit is a plain map of its parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public AppViewBuilder() {
            params.put("t", "screenview");
        }

        public AppViewBuilder setCustomDimension(int index, String dimension) {
            params.put("cd" + index, dimension);
            return this;
        }

        public AppViewBuilder setNewSession() {
            params.put("sc", "start");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder(String category, String action) {
            params.put("t", "event");
            params.put("ec", category);
            params.put("ea", action);
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
