// Stand-in for Google Play Services Analytics' logger (com.google.android.gms.analytics.Logger),
// which is not served: it keeps the log level the stand-in's trackers log their hits at.
package com.google.android.gms.analytics;

public class Logger {

    private volatile int mLogLevel = 3;

    /**
     * @param level 0 verbose, 1 info, 2 warning, 3 error
     */
    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    public int getLogLevel() {
        return mLogLevel;
    }
}
