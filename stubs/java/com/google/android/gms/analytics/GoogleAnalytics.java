// Stand-in for Google Play Services Analytics (com.google.android.gms.analytics.GoogleAnalytics),
// which is not served: it hands out trackers that keep their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger mLogger = new Logger();

    private int mLocalDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    /** Hits are kept rather than sent, so the period is only recorded. */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, mLogger);
    }
}
