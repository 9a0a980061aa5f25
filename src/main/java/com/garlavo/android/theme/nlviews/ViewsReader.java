/*
 * Builds and caches a map from Android view class names to the NL replacement classes in this
 * package, by listing every class name in the app's own installed dex file. getViewsMap builds the
 * map lazily, initNlViewsMap walks the dex entries, and parser turns each qualifying name into one
 * map entry keyed by the Android name.
 */
package com.garlavo.android.theme.nlviews;

import android.content.Context;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;

import dalvik.system.DexFile;

import java.util.Enumeration;
import java.util.HashMap;

public class ViewsReader {

    private static HashMap<String, String> sMap;

    private static final String S_PACKAGE_NAME = ViewsReader.class.getPackage().getName();
    /**
     * The tools package sits under this package, so its names also start with S_PACKAGE_NAME;
     * parser must test this prefix first to keep helper classes out of the map.
     */
    private static final String S_PACKAGE_NAME_EXCEPT = NLReadableView.class.getPackage()
                                                                            .getName();
    private static final String S_NLVIEWS_HEADER = ".NL";
    private static final String S_ANDROID_VIEW_PACKAGE = "android";

    public static HashMap<String, String> getViewsMap(Context context) {
        // An empty map counts as unbuilt, so a scan that failed or matched nothing is run again on
        // the next call.
        if (sMap == null || sMap.size() <= 0) {
            initNlViewsMap(context);
        }
        return sMap;
    }

    private static void initNlViewsMap(Context context) {
        DexFile dexfile = null;
        try {
            // A fresh map is assigned before scanning, and any exception is swallowed, which
            // leaves whatever entries were parsed up to that point.
            sMap = new HashMap<String, String>();
            String sourceApk = context.getPackageManager()
                                      .getApplicationInfo(context.getPackageName(), 0).sourceDir;
            dexfile = new DexFile(sourceApk);
            Enumeration<String> enumeration = dexfile.entries();
            while (enumeration.hasMoreElements()) {
                String name = enumeration.nextElement();
                parser(name);
            }
        } catch (Exception e) {
        } finally {
            if (dexfile != null) {
                try {
                    dexfile.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void parser(String name) {
        if (name == null || name.trim().length() <= 0)
            return;
        if (name.startsWith(S_PACKAGE_NAME_EXCEPT))
            return;
        if (name.startsWith(S_PACKAGE_NAME)) {
            // Example: "com.garlavo.android.theme.nlviews.appwidget.NLAppWidgetHostView" becomes
            // "android.appwidget.NLAppWidgetHostView", then "android.appwidget.AppWidgetHostView".
            // Names without ".NL" are skipped.
            String finalName = name.replace(S_PACKAGE_NAME, S_ANDROID_VIEW_PACKAGE);
            if (finalName.contains(S_NLVIEWS_HEADER)) {
                finalName = finalName.replace(S_NLVIEWS_HEADER, ".");
                sMap.put(finalName, name);
            }
        }
    }

}
