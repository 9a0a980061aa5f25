package com.garlavo.android.common.connection.cache.disc;

import com.garlavo.android.common.connection.cache.disc.naming.FileNameGenerator;
import com.garlavo.android.common.connection.cache.disc.naming.impl.HashCodeFileNameGenerator;

import java.io.File;

/**
 * A disc cache whose entries are files in one directory, named by a FileNameGenerator. get always
 * returns the entry's file, which the writer fills in place; put then only records the write.
 */
public abstract class BaseDiscCache implements DiscCache {

    protected final File mCacheDir;
    private final FileNameGenerator mFileNameGenerator;

    protected BaseDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        mCacheDir = cacheDir;
        mFileNameGenerator = fileNameGenerator;
    }

    protected static FileNameGenerator defaultGenerator() {
        return HashCodeFileNameGenerator.getInstance();
    }

    /**
     * The time stamped on a file when it is written or read.
     */
    protected long modifiedTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public File get(String identifier) {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        return new File(mCacheDir, mFileNameGenerator.generate(identifier));
    }

    @Override
    public boolean contains(String identifier) {
        return new File(mCacheDir, mFileNameGenerator.generate(identifier)).exists();
    }

    @Override
    public void clear() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
