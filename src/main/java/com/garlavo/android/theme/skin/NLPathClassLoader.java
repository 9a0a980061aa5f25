package com.garlavo.android.theme.skin;

import java.util.HashMap;

import dalvik.system.PathClassLoader;

/**
 * The app's class loader with the android view classes swapped for their NL views: loading
 * "android.widget.TextView" gives NLTextView, so inflated layouts follow the skin. Every other
 * class comes from the original loader.
 */
public class NLPathClassLoader extends PathClassLoader {

    private static NLPathClassLoader sInstance;

    private final ClassLoader mOriginal;
    private final HashMap<String, String> mViewsMap;

    private NLPathClassLoader(String apkPath, ClassLoader original, HashMap<String, String> viewsMap) {
        super(apkPath, original.getParent());
        mOriginal = original;
        mViewsMap = viewsMap;
    }

    /**
     * One loader per original loader; extStorageDir is not needed to load classes.
     */
    public static synchronized NLPathClassLoader getInstance(String apkPath, String extStorageDir,
            ClassLoader original, HashMap<String, String> viewsMap) {
        if (sInstance == null || sInstance.mOriginal != original) {
            sInstance = new NLPathClassLoader(apkPath, original, viewsMap);
        }
        return sInstance;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        String nlName = mViewsMap == null ? null : mViewsMap.get(name);
        return mOriginal.loadClass(nlName != null ? nlName : name);
    }
}
