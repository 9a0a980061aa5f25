package com.garlavo.android.tracking.ga;

import java.util.HashMap;
import java.util.Map;

/**
 * The config structure for GATracker.
 *
 */

public class GAConfig {

    /**
     * 300 * 1000 = 300000 ms, i.e. 300 seconds.
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 300 * 1000; //default interval is 300s;

    /**
     * Every value is stored as a string and parsed back by the getters.
     */
    private Map<String, String> mMap = new HashMap<String, String>();

    /**
     * Package-private; instances come from NLGATracker.Builder, seeded with the default interval.
     */
    GAConfig() {

        setUpdateInterval(DEFAULT_UPDATE_INTERVAL);

    }

    public String getGaa() {
        return mMap.get("gaa");
    }

    public void setGaa(String gaa) {
        mMap.put("gaa", gaa);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    /**
     * This will set the time interval for collecting and dispatching local data.
     */
    public void setUpdateInterval(long updateInterval) {
        mMap.put("updateInterval", String.valueOf(updateInterval));
    }

    public boolean isAdvertisingIdCollection() {
        return getBoolean("advertisingIdCollection");
    }

    /**
     * Enable or disable collection of Advertising IDs to enable advertising features.
     */
    public void setAdvertisingIdCollection(boolean advertisingIdCollection) {
        mMap.put("advertisingIdCollection", String.valueOf(advertisingIdCollection));
    }

    public boolean isExceptionReporting() {
        return getBoolean("exceptionReporting");
    }

    /**
     * Enable or disable automatic exception reporting.
     */
    public void setExceptionReporting(boolean exceptionReporting) {
        mMap.put("exceptionReporting", String.valueOf(exceptionReporting));
    }

    public boolean isAutoActivityTracking() {
        return getBoolean("autoActivityTracking");
    }

    /**
     * Enable or disable automatic activity tracking.
     */
    public void setAutoActivityTracking(boolean autoActivityTracking) {
        mMap.put("autoActivityTracking", String.valueOf(autoActivityTracking));
    }

    private boolean getBoolean(String key) {
        String value = mMap.get(key);
        // A missing key reads as false, as does any text other than "true" (case-insensitive).
        return value != null && Boolean.parseBoolean(value);
    }

    private Long getLong(String key) {
        String value = mMap.get(key);
        // A missing key reads as -1, which build() reports as a non-positive interval.
        return value != null ? Long.parseLong(value) : -1;
    }

}
