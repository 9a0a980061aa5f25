package com.garlavo.android.theme.util;

import android.util.Log;

/**
 * Log of the theme library; silent unless SkinManagerBuilder turned logging on.
 */
public class ThemeLog {

    private static boolean sNeedLog;

    public static void setNeedLog(boolean needLog) {
        sNeedLog = needLog;
    }

    public static void i(String tag, String msg) {
        if (sNeedLog) {
            Log.i(tag, msg);
        }
    }
}
