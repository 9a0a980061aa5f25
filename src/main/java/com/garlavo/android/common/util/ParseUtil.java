package com.garlavo.android.common.util;

public final class ParseUtil {

    /**
     * "true" in any case, after trimming, gives true; anything else, null included, false.
     */
    public static boolean parseBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * The trimmed value as an int, or def when it is null or not a number.
     */
    public static int parseInt(String value, int def) {
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
