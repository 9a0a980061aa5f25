package com.garlavo.media.control;

import android.util.Log;

/**
 * Logging switches of the media library. Logging is off unless enabled; the message is built by
 * the caller only when {@link #isLoggingEnabled()} says so.
 */
public final class MediaLog {

    private static volatile boolean sLoggingEnabled;

    private static volatile boolean sDebugging;

    private static volatile boolean sHttpProxyEnabled;

    private MediaLog() {
    }

    public static boolean isLoggingEnabled() {
        return sLoggingEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        sLoggingEnabled = enabled;
    }

    public static boolean isDebugging() {
        return sDebugging;
    }

    /**
     * Also switches the engine's log level once its library is loaded.
     */
    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
        MediaPlayerManager.setDebugging(debugging);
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
