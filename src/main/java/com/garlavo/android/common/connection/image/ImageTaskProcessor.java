/*
 * CachedImageTaskProcessor serves a task from memory or the disc cache and otherwise hands it to a
 * remote executor. That executor's RemoteImageTaskProcessor checks memory and disc again, then
 * downloads, writes the version-prefixed file and decodes. Both processors hold the task's lock
 * while they work, so work under the same lock does not overlap. Every outcome leaves through the
 * task's handler, and a task that is no longer registered is reported cancelled before any work
 * starts.
 */
package com.garlavo.android.common.connection.image;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an image task on a pool thread. A disc cache file holds the configuration version (an int)
 * and then the image bytes, so a new version makes older files count as missing.
 */
public abstract class ImageTaskProcessor {

    private static final String LOG_DOWNLOADED = "Image downloaded - [%s].";
    private static final String LOG_FAILED = "Fetching image failed - [%s].";

    final ImageFetcherConfiguration mConfiguration;

    ImageTaskProcessor(ImageFetcherConfiguration configuration) {
        mConfiguration = configuration;
    }

    abstract void process(ImageTask task);

    /**
     * Decodes, caches in memory when enabled, and delivers the bitmap. Returns false when the data
     * does not decode.
     */
    boolean deliver(ImageTask task, InputStream stream) {
        final Bitmap bitmap;
        try {
            // When handleOutOfMemory is set, an OutOfMemoryError empties the memory cache and is
            // reported as a failure. The method then returns true, so callers neither fall back to
            // a download nor report a second failure.
            bitmap = task.decoder.decodeStream(stream);
        } catch (OutOfMemoryError e) {
            if (!mConfiguration.handleOutOfMemory) {
                throw e;
            }
            mConfiguration.memoryCache.clear();
            ImageFetcher.error(LOG_FAILED, task, e);
            task.handler.failed(task, ImageFetchingCallback.FAILED_REASON_OUT_OF_MEMORY);
            return true;
        }
        // A false result makes the cached processor go remote. In the remote processor it either
        // leads to a download (after a disc hit) or to FAILED_REASON_UNKNOWN (after a download).
        if (bitmap == null) {
            return false;
        }
        if (task.memoryCacheMode == ImageTask.Mode.ENABLED) {
            ImageFetcher.putMemoryCache(task, bitmap, mConfiguration);
        }
        task.handler.completed(task, bitmap);
        return true;
    }

    /**
     * True when the task's bitmap is already in memory, delivered.
     */
    boolean deliverFromMemory(ImageTask task) {
        Bitmap bitmap = ImageFetcher.getMemoryCache(task, mConfiguration);
        // A recycled bitmap cannot be drawn, so it counts as a miss.
        if (bitmap != null && !bitmap.isRecycled()) {
            task.handler.completed(task, bitmap);
            return true;
        }
        return false;
    }

    /**
     * Opens the disc file's image bytes, or null when the file is missing or of another version.
     */
    InputStream openDiscFile(ImageTask task) {
        // get also creates the cache directory, and it returns the path whether or not the file
        // exists.
        File file = mConfiguration.discCache.get(task.key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Example: a file written under version 3, read by a task of version 4, fails this
            // check; it is closed and counts as missing. A file shorter than four bytes makes
            // readInt throw EOFException, which is caught below.
            if (in.readInt() == task.version) {
                // The stream is left positioned just after the version, and the caller must close
                // it.
                return in;
            }
        } catch (IOException e) {
            // treated as missing
        }
        // Reached on a version mismatch or a read error. in is still null if opening the file
        // threw.
        close(in);
        return null;
    }

    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads the disc cache; hands the task to the remote pool when the file is missing, stale or
     * does not decode.
     */
    public static class CachedImageTaskProcessor extends ImageTaskProcessor {

        private final ImageTaskPoolExecutor mRemoteExecutor;

        public CachedImageTaskProcessor(ImageFetcherConfiguration configuration, ImageTaskPoolExecutor remoteExecutor) {
            super(configuration);
            mRemoteExecutor = remoteExecutor;
        }

        @Override
        void process(ImageTask task) {
            if (!ImageFetcher.registered(task)) {
                task.handler.canceled(task);
                return;
            }
            boolean done;
            // The lock is released before the remote hand-off below, so the remote worker does not
            // block on it.
            task.lock.lock();
            try {
                done = deliverFromMemory(task);
                if (!done) {
                    InputStream in = openDiscFile(task);
                    if (in != null) {
                        try {
                            done = deliver(task, in);
                        } finally {
                            close(in);
                        }
                    }
                }
            } finally {
                task.lock.unlock();
            }
            if (!done) {
                mRemoteExecutor.execute(task);
            }
        }
    }

    /**
     * Downloads the image; with the disc cache enabled it is written there first and decoded from
     * the file.
     */
    public static class RemoteImageTaskProcessor extends ImageTaskProcessor {

        public RemoteImageTaskProcessor(ImageFetcherConfiguration configuration) {
            super(configuration);
        }

        @Override
        void process(ImageTask task) {
            if (!ImageFetcher.registered(task)) {
                task.handler.canceled(task);
                return;
            }
            task.lock.lock();
            try {
                // Checked again because another task may have filled the memory cache while this
                // one was queued.
                if (deliverFromMemory(task)) {
                    return;
                }
                final boolean disc = task.discCacheMode == ImageTask.Mode.ENABLED;
                if (disc) {
                    // Another task for the same URI may have downloaded it meanwhile.
                    InputStream in = openDiscFile(task);
                    if (in != null) {
                        try {
                            // A disc file that does not decode falls through to a fresh download,
                            // which overwrites it.
                            if (deliver(task, in)) {
                                return;
                            }
                        } finally {
                            close(in);
                        }
                    }
                }
                byte[] data = download(task);
                if (disc) {
                    // The file is written before decoding, and a failed write is swallowed.
                    // Delivery still decodes from the bytes in memory.
                    write(task, data);
                }
                if (ImageFetcher.isLoggingEnabled(mConfiguration)) {
                    ImageFetcher.info(LOG_DOWNLOADED, task);
                }
                if (!deliver(task, new ByteArrayInputStream(data))) {
                    task.handler.failed(task, ImageFetchingCallback.FAILED_REASON_UNKNOWN);
                }
            } catch (IOException e) {
                if (ImageFetcher.isLoggingEnabled(mConfiguration)) {
                    ImageFetcher.error(LOG_FAILED, task, e);
                }
                task.handler.failed(task, ImageFetchingCallback.FAILED_REASON_IO_ERROR);
            } catch (IllegalArgumentException e) {
                task.handler.failed(task, ImageFetchingCallback.FAILED_REASON_ILLEGAL_URI);
            } finally {
                // Runs on every path, including the early returns.
                task.lock.unlock();
            }
        }

        private byte[] download(ImageTask task) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.uri).openConnection();
            try {
                connection.setConnectTimeout(mConfiguration.connectTimeout);
                connection.setReadTimeout(mConfiguration.readTimeout);
                int code = connection.getResponseCode();
                // Any status outside 2xx becomes an IOException, for example "HTTP 404 error:
                // <uri>", and is reported as FAILED_REASON_IO_ERROR.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " error: " + task.uri);
                }
                InputStream in = connection.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    close(in);
                }
            } finally {
                // Disconnects on success and on every exception.
                connection.disconnect();
            }
        }

        private void write(ImageTask task, byte[] data) {
            File file = mConfiguration.discCache.get(task.key);
            OutputStream out = null;
            try {
                // FileOutputStream truncates an existing file, so a stale version is replaced
                // whole.
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
                out = dos;
                // Layout: a four-byte big-endian version, then the raw image bytes, matching
                // openDiscFile's readInt.
                dos.writeInt(task.version);
                dos.write(data);
                // Closing before put means put sees a complete file. Nulling out keeps the catch
                // block from closing the stream a second time.
                dos.close();
                out = null;
                mConfiguration.discCache.put(task.key, file);
            } catch (IOException e) {
                close(out);
                out = null;
                // Deleting the partial file stops openDiscFile from later finding a truncated file
                // with a valid version.
                file.delete();
            }
        }
    }
}
