package com.garlavo.media.control;

import android.util.Log;

/**
 * Logging switches of the media library. Logging follows the "MediaLog" log tag's level (e.g.
 * "adb shell setprop log.tag.MediaLog DEBUG"; VERBOSE also raises the engine's log level); callers
 * build a message only when {@link #isLoggingEnabled()} says so.
 */
public final class MediaLog {

    private static final String TAG = "MediaLog";

    private static volatile boolean sHttpProxyEnabled;

    public static boolean isLoggingEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isDebugging() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public static boolean isHttpProxyEnabled() {
        return sHttpProxyEnabled;
    }

    public static void setHttpProxyEnabled(boolean enabled) {
        sHttpProxyEnabled = enabled;
    }

    public static void d(String tag, CharSequence message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, CharSequence message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, CharSequence message) {
        Log.e(tag, String.valueOf(message));
    }
}
