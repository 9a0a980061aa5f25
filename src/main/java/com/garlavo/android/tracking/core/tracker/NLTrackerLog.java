package com.garlavo.android.tracking.core.tracker;

import android.util.Log;

import com.garlavo.android.tracking.core.NLTracking;

/**
 * The tracking library's log. Verbose, debug and info lines are written only in debug mode
 * ({@link NLTracking#setDebugMode(boolean)}); errors always.
 */
public class NLTrackerLog {

    private static final String PREFIX = "NLTracking.";

    public static boolean isDebugMode() {
        NLTracking tracking = NLTracking.getInstance();
        return tracking != null && tracking.isDebugMode();
    }

    public static void v(String tag, String msg) {
        if (isDebugMode()) {
            Log.v(PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebugMode()) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebugMode()) {
            Log.i(PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
