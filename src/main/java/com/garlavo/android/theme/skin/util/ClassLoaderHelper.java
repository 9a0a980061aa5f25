/*
 * Wraps the app's PathClassLoader in an NLPathClassLoader built from the package resource path,
 * the external storage directory and the view map read by ViewsReader.
 */
package com.garlavo.android.theme.skin.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.android.theme.nlviews.ViewsReader;
import com.garlavo.android.theme.skin.NLPathClassLoader;

import dalvik.system.PathClassLoader;

public class ClassLoaderHelper {

    /**
     * Wraps a PathClassLoader into an NLPathClassLoader; other loaders are returned unchanged.
     */
    public static ClassLoader coverToNlClassLoader(Context context, ClassLoader classloader) {
        if (context != null && classloader != null && classloader instanceof PathClassLoader) {
            String appPackgePath = context.getPackageResourcePath();
            String xmldir = Environment.getExternalStorageDirectory().toString();
            // If either path string is null the original loader is returned, as for a null context
            // or a loader of another type.
            if (appPackgePath != null && xmldir != null) {
                classloader = NLPathClassLoader.getInstance(appPackgePath, xmldir, classloader,
                        ViewsReader.getViewsMap(context));
            }
        }
        return classloader;
    }
}
