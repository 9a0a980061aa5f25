package com.garlavo.android.common.util;

public final class StringUtil {

    /**
     * True for null, "" or a string of whitespace only.
     */
    public static boolean isBlankSpace(String value) {
        return value == null || value.trim().length() == 0;
    }
}
