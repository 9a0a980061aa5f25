// Stand-in for Google Play Services Analytics' tracker (com.google.android.gms.analytics.Tracker),
// which is not served: it keeps every hit it is given (getHits) and logs it under the tag "GAv4"
// when the log level is verbose or info. Nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private final Logger mLogger;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();
    private String mScreenName;

    Tracker(String trackingId, Logger logger) {
        mTrackingId = trackingId;
        mLogger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        kept.put("&tid", mTrackingId);
        if (mScreenName != null) {
            kept.put("&cd", mScreenName);
        }
        synchronized (mHits) {
            mHits.add(kept);
        }
        if (mLogger.getLogLevel() <= 1) {
            Log.i("GAv4", "hit " + kept);
        }
    }

    /**
     * @return a copy of the hits sent so far, oldest first
     */
    public List<Map<String, String>> getHits() {
        synchronized (mHits) {
            return new ArrayList<Map<String, String>>(mHits);
        }
    }
}
