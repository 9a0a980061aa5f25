/*
 * Keeps one static Context set by init and decides whether French output applies; isFrench reads
 * that context, so init must run before it.
 */
package com.garlavo.android.common.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class CommonUtil {

    private static Context context;
    public static final String IS_FRENCH = "is_french";

    public static void init(Context tcontext) {
        context = tcontext;
    }

    public static boolean isFrench() {
        Locale locale = context.getResources().getConfiguration().locale;
        // True only under one fixed package name, and only when the saved is_french preference is
        // on or the device language is French.
        return ("com.garlavo.qmjhl".equalsIgnoreCase(context.getPackageName()) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_FRENCH, false))
                || ("com.garlavo.qmjhl".equalsIgnoreCase(context.getPackageName()) && new Locale("fr").getLanguage().equals(locale.getLanguage()));
    }
}
