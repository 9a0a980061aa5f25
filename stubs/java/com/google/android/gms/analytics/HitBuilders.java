// Stand-in for Google Play Services Analytics' hit builders
// (com.google.android.gms.analytics.HitBuilders), which are not served: each builds the map of
// Measurement Protocol fields that the stand-in Tracker keeps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library's generic HitBuilder, setCustomDimension and setCustomMetric here return the
 * base type, so EventBuilder setters cannot follow them in a chain.
 */
public class HitBuilders {

    public static class HitBuilder {

        protected final Map<String, String> mFields = new HashMap<String, String>();

        HitBuilder(String hitType) {
            mFields.put("&t", hitType);
        }

        public HitBuilder setCustomDimension(int index, String dimension) {
            mFields.put("&cd" + index, dimension);
            return this;
        }

        public HitBuilder setCustomMetric(int index, float metric) {
            mFields.put("&cm" + index, Float.toString(metric));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }

        @Override
        public String toString() {
            return mFields.toString();
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {

        public EventBuilder(String category, String action) {
            super("event");
            mFields.put("&ec", category);
            mFields.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            mFields.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mFields.put("&ev", Long.toString(value));
            return this;
        }
    }
}
