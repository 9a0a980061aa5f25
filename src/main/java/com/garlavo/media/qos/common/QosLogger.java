/*
 * Writes QoS messages to the Android log under one tag: e always, d and log only while the static
 * flag is on, which stays false until setDebugMode(true) is called.
 */
package com.garlavo.media.qos.common;

import android.util.Log;

/**
 * The QoS log: errors always, the rest only in debug mode.
 */
public class QosLogger {

    private static final String TAG = "NLQos";

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        if (sDebugMode) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message) {
        if (sDebugMode) {
            Log.i(TAG, message);
        }
    }
}
