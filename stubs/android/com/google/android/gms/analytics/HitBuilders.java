// Stand-in for Google Play services analytics: com.google.android.gms.analytics.HitBuilders, builders of the
// parameter maps of event and screen view hits (Tracker.send).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> params = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        public T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }
}
