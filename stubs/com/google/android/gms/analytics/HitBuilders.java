// Stand-in for the library class com.google.android.gms.analytics.HitBuilders (Google Analytics
// for Android), whose classes no artifact here holds. Only what the app calls is present:
// new HitBuilders.EventBuilder().setCategory(..).setAction(..).setLabel(..).build(), which gives
// the hit's parameters as a map for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Builds an event hit: hit type "event" plus the category, action and label that were set. */
    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        /** A copy of the parameters set so far; later setter calls do not change it. */
        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }

        // A null value removes the parameter instead of storing null.
        private void put(String key, String value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
    }
}
