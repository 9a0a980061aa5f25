package com.garlavo.android.common.connection.cache.disc.impl;

import com.garlavo.android.common.connection.cache.disc.BaseDiscCache;
import com.garlavo.android.common.connection.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disc cache with no limit on the number of files.
 */
public class UnlimitedDiscCache extends BaseDiscCache {

    public UnlimitedDiscCache(File cacheDir) {
        this(cacheDir, defaultGenerator());
    }

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
    }

    @Override
    public void put(String identifier, File file) {
        // The file was written in place at get(identifier); nothing to track.
    }
}
