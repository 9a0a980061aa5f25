/*
 * Holds the immutable settings an ImageFetcher uses. These are built through a Builder that starts
 * from defaults, lets each setter override a value, and on build validates the values, creates
 * missing collaborators and copies the result into package-private final fields. build runs
 * validate before fill, so bad numbers or null modes are rejected before any cache directory is
 * resolved. fill then creates a disc cache, a FIFO limited memory cache, and the shared default
 * decoder and callback for whichever were not supplied. The disc cache count, disc cache directory
 * and memory cache size are not copied out; they only shape the caches that fill creates.
 */
package com.garlavo.android.common.connection.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.disc.DiscCache;
import com.garlavo.android.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.android.common.connection.cache.disc.impl.UnlimitedDiscCache;
import com.garlavo.android.common.connection.cache.memory.MemoryCache;
import com.garlavo.android.common.connection.cache.memory.impl.FIFOLimitedMemoryCache;
import com.garlavo.android.common.connection.image.impl.CommonImageDecoder;
import com.garlavo.android.common.connection.image.impl.CommonImageFetchingCallback;
import com.garlavo.android.common.connection.util.StorageUtil;

import java.io.File;
import java.util.Random;

public final class ImageFetcherConfiguration {

    public static final class Builder {

        /**
         * Only DEFAULT_DISC_CACHE_DIRECTORY is applied by reset; the other names are there to pass
         * to setDiscCacheDirectory.
         */
        public final static String DEFAULT_TEMPORARY_DISC_CACHE_DIRECTORY = "images-temporary";
        public final static String DEFAULT_THEMED_DISC_CACHE_DIRECTORY = "images-themed";

        public final static String DEFAULT_DISC_CACHE_DIRECTORY = "images-cache";
        public final static String DEFAULT_PERSISTENT_DISC_CACHE_DIRECTORY = "images-persistent";

        public final static int DEFAULT_READ_TIMEOUT = 20 * 1000;
        public final static int DEFAULT_CONNECT_TIMEOUT = 5 * 1000;
        /**
         * Used as the file-count limit when fill creates the disc cache.
         */
        public final static int DEFAULT_DISC_CACHE_COUNT = 4000;
        /**
         * Equals 4194304 and is passed to FIFOLimitedMemoryCache when fill creates the memory
         * cache.
         */
        public final static int DEFAULT_MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
        public final static int DEFAULT_THREAD_POOL_SIZE = 3;

        private final Context context;

        private boolean logging;
        private boolean handleOutOfMemory;
        private int version;
        private int stubImage;
        private int errorImage;
        private int readTimeout;
        private int connectTimeout;
        private int discCacheCount;
        private int memoryCacheSize;
        private int remoteThreadPoolSize;
        private int cachedThreadPoolSize;
        private String discCacheDirectory;
        private ImageTask.Mode discCacheMode;
        private ImageTask.Mode memoryCacheMode;
        private DiscCache discCache;
        private MemoryCache<String, Bitmap> memoryCache;
        private ImageDecoder decoder;
        private ImageFetchingCallback callback;

        public Builder(final Context context) {
            this(context, true);
        }

        /**
         * With init false, every field keeps its Java default of 0, false or null, so build throws
         * on the null cache modes unless both are set.
         */
        public Builder(final Context context, final boolean init) {
            this.context = context;
            if (init) {
                reset();
            }
        }

        /**
         * Restores every default and also drops any supplied caches, decoder and callback.
         */
        public Builder reset() {
            logging = true;
            handleOutOfMemory = true;
            version = 0;
            stubImage = 0;
            errorImage = 0;
            readTimeout = DEFAULT_READ_TIMEOUT;
            connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            discCacheCount = DEFAULT_DISC_CACHE_COUNT;
            memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;
            remoteThreadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            cachedThreadPoolSize = DEFAULT_THREAD_POOL_SIZE;
            discCacheDirectory = DEFAULT_DISC_CACHE_DIRECTORY;
            discCacheMode = ImageTask.Mode.ENABLED;
            memoryCacheMode = ImageTask.Mode.ENABLED;
            discCache = null;
            memoryCache = null;
            decoder = null;
            callback = null;

            return this;
        }

        public Builder setLogging(final boolean value) {
            logging = value;
            return this;
        }

        public Builder setHandleOutOfMemory(final boolean value) {
            handleOutOfMemory = value;
            return this;
        }

        public Builder setVersion(final int value) {
            version = value;
            return this;
        }

        /**
         * Masking clears the sign bit so the version passes validate. For example, nextInt
         * returning -5 (0xFFFFFFFB) gives 0x7FFFFFFB, which is 2147483643.
         */
        public Builder setVersionRandomly() {
            version = new Random().nextInt() & Integer.MAX_VALUE;
            return this;
        }

        /**
         * Tasks created with -1 for their image take this value in ImageFetcher.execute.
         */
        public Builder setStubImage(final int value) {
            stubImage = value;
            return this;
        }

        public Builder setErrorImage(final int value) {
            errorImage = value;
            return this;
        }

        /**
         * One value sets both the read and the connect timeout.
         */
        public Builder setTimeout(final int value) {
            readTimeout = value;
            connectTimeout = value;
            return this;
        }

        public Builder setTimeout(final int read, final int connect) {
            readTimeout = read;
            connectTimeout = connect;
            return this;
        }

        public Builder setDiscCacheCount(final int value) {
            discCacheCount = value;
            return this;
        }

        public Builder setMemoryCacheSize(final int value) {
            memoryCacheSize = value;
            return this;
        }

        public Builder setThreadPoolSize(final int value) {
            remoteThreadPoolSize = value;
            cachedThreadPoolSize = value;
            return this;
        }

        public Builder setThreadPoolSize(final int remote, final int cached) {
            remoteThreadPoolSize = remote;
            cachedThreadPoolSize = cached;
            return this;
        }

        public Builder setDiscCacheDirectory(final String value) {
            discCacheDirectory = value;
            return this;
        }

        public Builder setDiscCacheMode(final ImageTask.Mode value) {
            discCacheMode = value;
            return this;
        }

        public Builder setMemoryCacheMode(final ImageTask.Mode value) {
            memoryCacheMode = value;
            return this;
        }

        /**
         * Supplying a disc cache means fill neither checks nor uses the directory and count.
         */
        public Builder setDiscCache(final DiscCache value) {
            discCache = value;
            return this;
        }

        /**
         * Supplying a memory cache means fill skips the size check and does not use the size.
         */
        public Builder setMemoryCache(final MemoryCache<String, Bitmap> value) {
            memoryCache = value;
            return this;
        }

        public Builder setDecoder(final ImageDecoder value) {
            decoder = value;
            return this;
        }

        public Builder setCallback(final ImageFetchingCallback value) {
            callback = value;
            return this;
        }

        @Deprecated
        public Builder setImageFetchingCallback(final ImageFetchingCallback value) {
            return setCallback(value);
        }

        /**
         * A failed validate leaves the builder unchanged; fill stores the caches it creates on the
         * builder, so a later build reuses them.
         */
        public ImageFetcherConfiguration build() throws IllegalStateException {
            validate();
            fill();
            return new ImageFetcherConfiguration(this);
        }

        private void fill() {
            if (discCache == null) {
                validateDiscCache();

                final File f = StorageUtil.getIndividualCacheDirectory(context, discCacheDirectory);
                // A count of zero or less gives an unlimited cache; the default of 4000 gives a
                // cache limited to 4000 files.
                if (discCacheCount <= 0) {
                    discCache = new UnlimitedDiscCache(f);
                } else {
                    discCache = new FileCountLimitedDiscCache(f, discCacheCount);
                }
            }

            if (memoryCache == null) {
                validateMemoryCache();

                memoryCache = new FIFOLimitedMemoryCache(memoryCacheSize);
            }

            if (decoder == null) {
                decoder = CommonImageDecoder.getInstance();
            }

            if (callback == null) {
                callback = CommonImageFetchingCallback.getInstance();
            }
        }

        /**
         * Zero passes the version, stub and error checks, so only negative values are rejected;
         * the pool sizes must be at least 1.
         */
        private void validate() throws IllegalStateException {
            if (version < 0) {
                throw new IllegalStateException("Version must be a positive number.");
            }

            if (stubImage < 0) {
                throw new IllegalStateException("Stub image must be a positive number.");
            }

            if (errorImage < 0) {
                throw new IllegalStateException("Error image must be a positive number.");
            }

            if (remoteThreadPoolSize <= 0) {
                throw new IllegalStateException("Remote thread pool size must be greater than 0.");
            }

            if (cachedThreadPoolSize <= 0) {
                throw new IllegalStateException("Cached thread pool size must be greater than 0.");
            }

            if (discCacheMode == null) {
                throw new IllegalStateException("Disc cache mode must be specificed.");
            }

            if (memoryCacheMode == null) {
                throw new IllegalStateException("Memory cache mode must be specificed.");
            }
        }

        /**
         * Checked only when fill has to create the disc cache.
         */
        private void validateDiscCache() throws IllegalStateException {
            if (discCacheDirectory == null) {
                throw new IllegalStateException("Disc cache directory can not be null.");
            }
        }

        /**
         * Checked only when fill has to create the memory cache.
         */
        private void validateMemoryCache() throws IllegalStateException {
            if (memoryCacheSize <= 0) {
                throw new IllegalStateException("Memory cache size must be greater than 0.");
            }
        }
    }

    /**
     * Read directly by ImageFetcher, which fills unset task fields and builds its pools from them.
     */
    final boolean logging;
    final boolean handleOutOfMemory;
    final int version;
    final int stubImage;
    final int errorImage;
    final int readTimeout;
    final int connectTimeout;
    final int remoteThreadPoolSize;
    final int cachedThreadPoolSize;
    final ImageTask.Mode discCacheMode;
    final ImageTask.Mode memoryCacheMode;
    final DiscCache discCache;
    final MemoryCache<String, Bitmap> memoryCache;
    final ImageDecoder decoder;
    final ImageFetchingCallback callback;

    private ImageFetcherConfiguration(final Builder builder) {
        logging = builder.logging;
        handleOutOfMemory = builder.handleOutOfMemory;
        version = builder.version;
        stubImage = builder.stubImage;
        errorImage = builder.errorImage;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        remoteThreadPoolSize = builder.remoteThreadPoolSize;
        cachedThreadPoolSize = builder.cachedThreadPoolSize;
        discCacheMode = builder.discCacheMode;
        memoryCacheMode = builder.memoryCacheMode;
        discCache = builder.discCache;
        memoryCache = builder.memoryCache;
        decoder = builder.decoder;
        callback = builder.callback;
    }
}
