package com.garlavo.android.common.connection.util;

import android.content.Context;

import java.io.File;

public final class StorageUtil {

    /**
     * A subdirectory of the app's cache directory, created if missing.
     */
    public static File getIndividualCacheDirectory(Context context, String dir) {
        File file = new File(context.getCacheDir(), dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
