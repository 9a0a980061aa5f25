/*
 * Disc cache that limits how many files its directory holds, using each file's modification time
 * as its last-use time. Both put and get stamp the file with modifiedTimeMillis and then call
 * requestInvalidate. At most once per fifteen-minute window, requestInvalidate lists the directory
 * and deletes the files with the oldest modification times until the count is back at the limit.
 * The time of the last check is shared across threads through a volatile field.
 */
package com.garlavo.android.common.connection.cache.disc.impl;

import com.garlavo.android.common.connection.cache.disc.BaseDiscCache;
import com.garlavo.android.common.connection.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class FileCountLimitedDiscCache extends BaseDiscCache {

    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static final long CHECK_FREQUENCY = 15 * 60 * 1000;

    private final int mMaxFileCount;

    /**
     * Read once into a local so the window test works on a single value.
     */
    private volatile long mLastCheck;

    public FileCountLimitedDiscCache(File cacheDir, int maxFileCount) {
        this(cacheDir, defaultGenerator(), maxFileCount);
    }

    public FileCountLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator,
            int maxFileCount) {
        super(cacheDir, fileNameGenerator);
        mMaxFileCount = maxFileCount;
        if (maxFileCount <= 0) {
            throw new IllegalArgumentException("MaxFileCount must be a positive number.");
        }
    }

    @Override
    public void put(String identifier, File file) {
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
    }

    @Override
    public File get(String identifier) {
        File file = super.get(identifier);
        file.setLastModified(modifiedTimeMillis());
        requestInvalidate();
        return file;
    }

    private void requestInvalidate() {
        final long lastCheck = mLastCheck;
        final long now = System.currentTimeMillis();
        // Runs when the window has passed, or when the stored time is not before now, as after a
        // clock change. The first call runs because the field starts at 0.
        if (lastCheck >= now || lastCheck + CHECK_FREQUENCY <= now) {
            mLastCheck = now;
            // list returns null when the directory cannot be read, which skips the pass.
            String[] fileNames = mCacheDir.list();
            if (fileNames != null) {
                final int fileCount = fileNames.length;
                if (fileCount > mMaxFileCount) {
                    // Ends equal to fileCount; each deletion lowers it, so the loop stops at
                    // mMaxFileCount entries. Example: 105 files with a limit of 100 delete the
                    // five oldest.
                    int excessCount = 0;
                    LinkedFile head = null;
                    for (int i = 0; i < fileCount; i++) {
                        LinkedFile linkedFile =
                                new LinkedFile(mCacheDir, fileNames[i]);
                        linkedFile.next = head;
                        head = linkedFile;

                        excessCount++;
                    }

                    // Each pass scans the whole list for the smallest lastModified and unlinks
                    // that entry, so every deletion costs one full scan.
                    while (excessCount > mMaxFileCount && head != null) {
                        long lmt;
                        long oldestTime = 0;
                        LinkedFile aFile = head;
                        LinkedFile prev = null;

                        LinkedFile oldestFilePrev = null;
                        LinkedFile oldestFile = null;

                        do {
                            lmt = aFile.lastModified();
                            // Strict less-than keeps the first of equal times in list order, which
                            // is the reverse of the directory listing order.
                            if (oldestFile == null || lmt < oldestTime) {
                                oldestFile = aFile;
                                oldestFilePrev = prev;
                                oldestTime = lmt;
                            }

                            prev = aFile;
                            aFile = aFile.next;
                        } while (aFile != null);

                        // The entry is unlinked and the count lowered even if the delete is
                        // refused, so the loop still runs a fixed number of passes.
                        try {
                            oldestFile.delete();
                        } catch (SecurityException e) {
                            // ignore
                        }

                        if (oldestFilePrev == null) {
                            head = oldestFile.next;
                        } else {
                            oldestFilePrev.next = oldestFile.next;
                        }
                        oldestFile.next = null;

                        excessCount--;
                    }
                }
            }
        }
    }

    /**
     * A File that also carries a next pointer, so the scan can unlink entries in place.
     */
    private static class LinkedFile extends File {

        private static final long serialVersionUID = 243509882811884290L;

        LinkedFile next;

        public LinkedFile(File dir, String name) {
            super(dir, name);
        }

    }

}
