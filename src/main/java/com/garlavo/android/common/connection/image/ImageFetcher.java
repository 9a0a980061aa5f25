/*
 * Loads images for tasks. It fills unset task fields from a configuration, answers from a
 * process-wide memory cache when it can, and otherwise hands the task to one of two pools: one
 * that reads the disc cache or one that fetches by URI. The cached pool's processor is also given
 * the remote executor. Three named fetchers and a deprecated id-keyed table are held statically,
 * and each constructed fetcher is also linked weakly into a list, so pokeAll, cancelAll and
 * shutdownAll reach every live fetcher. VIEWS_ROSTER maps each indicator to the key of its latest
 * task, and registered uses it to tell whether a result is still wanted.
 */
package com.garlavo.android.common.connection.image;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garlavo.android.common.connection.cache.memory.impl.WeakMemoryCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ImageFetcher {

    /**
     * Command codes that the static execute applies to every live fetcher in the weak list.
     */
    private static final byte COMMAND_POKE = 1;
    private static final byte COMMAND_CANCEL = 2;
    private static final byte COMMAND_SHUTDOWN = 3;

    private static final String TAG = "ImageFetcher";
    private static final String ERROR_NOT_INITIALIZED = "Image fetcher [%s] has not been added.";
    private static final String LOG_GET_IMAGE_FROM_MEMORY_CACHE = "Get image from memory cache - [%s].";
    private static final String LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE = "Try fetch image from disc cache - [%s].";
    private static final String LOG_TRY_FETCH_IMAGE_BY_URI = "Try fetch image by URI - [%s].";

    /**
     * Deprecated id-keyed fetchers, kept alongside the three named slots.
     */
    private final static SparseArray<ImageFetcher> FETCHERS;
    private static ImageFetcher sThemedFetcher;
    private static ImageFetcher sTemporaryFetcher;
    private static ImageFetcher sPersistentFetcher;

    /**
     * Shared by every fetcher; each lookup and store also passes the calling configuration's own
     * memory cache.
     */
    private final static WeakMemoryCache MEMORY_CACHE;
    /**
     * Weak keys let an indicator that is no longer referenced drop out, and the synchronized
     * wrapper guards access from several threads.
     */
    private final static Map<Object, String> VIEWS_ROSTER;
    /**
     * Maps a task key to the lock shared by all tasks with that key; the weak keys let an entry go
     * once no task holds the key string.
     */
    private final static Map<String, ReentrantLock> LOCKS_ROSTER;

    private static boolean sLogging;

    static {
        FETCHERS = new SparseArray<ImageFetcher>();

        MEMORY_CACHE = new WeakMemoryCache();
        VIEWS_ROSTER = Collections.synchronizedMap(new WeakHashMap<Object, String>());
        LOCKS_ROSTER = new WeakHashMap<String, ReentrantLock>();

        // Assigned before any fetcher can be constructed, because every WeakLink registers on this
        // queue.
        REFERENCE_QUEUE = new ReferenceQueue<ImageFetcher>();
    }

    public static void setLoggingEnabled(final boolean value) {
        sLogging = value;
    }

    /**
     * Both the global switch and the configuration's own flag must be on.
     */
    public static boolean isLoggingEnabled(final ImageFetcherConfiguration configuration) {
        return sLogging && configuration.logging;
    }

    /**
     * Any previous themed fetcher is shut down; a null configuration empties the slot, so
     * getThemedFetcher throws until a new one is set.
     */
    public static void setThemedConfiguration(final ImageFetcherConfiguration configuration) {
        if (sThemedFetcher != null) {
            sThemedFetcher.shutdown();
        }
        sThemedFetcher = configuration != null ? new ImageFetcher(configuration) : null;
    }

    /**
     * Throws until setThemedConfiguration has been given a non-null configuration.
     */
    public static ImageFetcher getThemedFetcher() throws IllegalStateException {
        if (sThemedFetcher == null) {
            throw new IllegalStateException(String.format(
                    ERROR_NOT_INITIALIZED, "themed"));
        }
        return sThemedFetcher;
    }

    public static void setTemporaryConfiguration(final ImageFetcherConfiguration configuration) {
        if (sTemporaryFetcher != null) {
            sTemporaryFetcher.shutdown();
        }
        sTemporaryFetcher = configuration != null ? new ImageFetcher(configuration) : null;
    }

    public static ImageFetcher getTemporaryFetcher() throws IllegalStateException {
        if (sTemporaryFetcher == null) {
            throw new IllegalStateException(String.format(
                    ERROR_NOT_INITIALIZED, "temporary"));
        }
        return sTemporaryFetcher;
    }

    public static void setPersistentConfiguration(final ImageFetcherConfiguration configuration) {
        if (sPersistentFetcher != null) {
            sPersistentFetcher.shutdown();
        }
        sPersistentFetcher = configuration != null ? new ImageFetcher(configuration) : null;
    }

    public static ImageFetcher getPersistentFetcher() throws IllegalStateException {
        if (sPersistentFetcher == null) {
            throw new IllegalStateException(String.format(
                    ERROR_NOT_INITIALIZED, "persistent"));
        }
        return sPersistentFetcher;
    }

    @Deprecated
    public static void put(final int id, final ImageFetcherConfiguration configuration) {
        ImageFetcher fetcher = FETCHERS.get(id);
        if (fetcher != null) {
            fetcher.shutdown();
        }
        fetcher = new ImageFetcher(configuration);
        FETCHERS.put(id, fetcher);
    }

    @Deprecated
    public static ImageFetcher get(final int id) throws IllegalStateException {
        final ImageFetcher fetcher = FETCHERS.get(id);
        if (fetcher == null) {
            throw new IllegalStateException(String.format(
                    ERROR_NOT_INITIALIZED, String.valueOf(id)));
        }
        return fetcher;
    }

    /**
     * Reaches every live fetcher in the weak list, not only those held in the named slots.
     */
    public static void pokeAll() {
        execute(COMMAND_POKE, null);
    }

    public static void cancelAll(final ImageTaskContext context) {
        execute(COMMAND_CANCEL, context);
    }

    /**
     * Empties the static slots, the id table and the shared memory cache, then shuts down each
     * fetcher still reachable through the weak list.
     */
    public static void shutdownAll() {
        FETCHERS.clear();
        sThemedFetcher = null;
        sTemporaryFetcher = null;
        sPersistentFetcher = null;
        MEMORY_CACHE.clear();
        execute(COMMAND_SHUTDOWN, null);
        System.gc();
    }

    @Deprecated
    public static void clearMemoryCache() {
        MEMORY_CACHE.clear();
    }

    private final ImageFetcherConfiguration mConfiguration;
    private final ImageTaskHandler mHandler;
    private final ImageTaskPoolExecutor mRemotePoolExecutor;
    private final ImageTaskPoolExecutor mCachedPoolExecutor;

    /**
     * Cleared by shutdown; after that, execute recycles each task it is given instead of running
     * it.
     */
    private volatile boolean mRunning;

    /**
     * Builds the remote pool first because the cached pool's processor needs it, then links the
     * fetcher into the weak list.
     */
    public ImageFetcher(final ImageFetcherConfiguration configuration) {
        mRunning = true;
        mConfiguration = configuration;
        mHandler = new ImageTaskHandler();
        mRemotePoolExecutor = new ImageTaskPoolExecutor(
                configuration.remoteThreadPoolSize,
                new ImageTaskProcessor.RemoteImageTaskProcessor(configuration));
        mCachedPoolExecutor = new ImageTaskPoolExecutor(
                configuration.cachedThreadPoolSize,
                new ImageTaskProcessor.CachedImageTaskProcessor(configuration, mRemotePoolExecutor));
        register(this);
    }

    public void execute(final ImageTask task) {
        if (!mRunning) {
            task.recycle();
            return;
        }

        // The value -1 or null marks a task field as unset, and the configuration's value fills
        // it.
        if (task.version == -1) {
            task.version = mConfiguration.version;
        }
        if (task.stubImage == -1) {
            task.stubImage = mConfiguration.stubImage;
        }
        if (task.errorImage == -1) {
            task.errorImage = mConfiguration.errorImage;
        }
        if (task.decoder == null) {
            task.decoder = mConfiguration.decoder;
        }
        if (task.callback == null) {
            task.callback = mConfiguration.callback;
        }
        if (task.discCacheMode == null) {
            task.discCacheMode = mConfiguration.discCacheMode;
        }
        if (task.memoryCacheMode == null) {
            task.memoryCacheMode = mConfiguration.memoryCacheMode;
        }
        // desc takes whatever key the caller set, because key is only derived from uri further
        // down.
        if (task.desc == null) {
            task.desc = task.key;
        }
        // When the indicator defaults to the view, a task bound to a view is tracked in
        // VIEWS_ROSTER.
        if (task.indicator == null) {
            task.indicator = task.view;
        }
        // Start is reported before the URI check, so a task with an empty uri gets a start
        // callback and then a failure callback.
        task.callback.onFetchingStarted(task);

        // For a null or empty uri, the indicator's roster entry is removed, so any earlier pending
        // task for that indicator stops counting as registered.
        if (TextUtils.isEmpty(task.uri)) {
            if (task.indicator != null) {
                VIEWS_ROSTER.remove(task.indicator);
            }
            task.callback.onFetchingFailed(task, ImageFetchingCallback.FAILED_REASON_ILLEGAL_URI);

            return;
        }

        task.key = key(task);

        // Records the newest key for the indicator, which makes any older task on the same
        // indicator with a different key fail registered.
        if (task.indicator != null) {
            VIEWS_ROSTER.put(task.indicator, task.key);
        }

        // On a memory hit, completion is reported synchronously on the calling thread and no pool
        // is involved.
        final Bitmap bitmap = getMemoryCache(task, mConfiguration);
        if (bitmap != null && !bitmap.isRecycled()) {
            if (isLoggingEnabled(mConfiguration)) {
                info(LOG_GET_IMAGE_FROM_MEMORY_CACHE, task);
            }
            task.callback.onFetchingCompleted(task, bitmap);
        } else {
            // Stamps the task with the current uptime, the lock shared by tasks with the same key,
            // and this fetcher's handler before it goes to a pool.
            task.when = when(task);
            task.lock = lock(task);
            task.handler = mHandler;

            // Keys already in the disc cache go to the cached pool; all others go to the remote
            // pool.
            if (mConfiguration.discCache.contains(task.key)) {
                if (isLoggingEnabled(mConfiguration)) {
                    info(LOG_TRY_FETCH_IMAGE_FROM_DISC_CACHE, task);
                }
                mCachedPoolExecutor.execute(task);
            } else {
                if (isLoggingEnabled(mConfiguration)) {
                    info(LOG_TRY_FETCH_IMAGE_BY_URI, task);
                }
                mRemotePoolExecutor.execute(task);
            }
        }
    }

    public void poke() {
        mRemotePoolExecutor.poke();
        mCachedPoolExecutor.poke();
    }

    public void cancel(final ImageTaskContext context) {
        mRemotePoolExecutor.cancel(context);
        mCachedPoolExecutor.cancel(context);
    }

    /**
     * Removing the indicator's entry makes registered return false for any task still pending on
     * it.
     */
    public static void cancel(final Object indicator) {
        VIEWS_ROSTER.remove(indicator);
    }

    /**
     * Clears the flag first so later execute calls recycle their tasks, then clears this
     * configuration's memory cache and shuts down both pools.
     */
    public void shutdown() {
        mRunning = false;
        mConfiguration.memoryCache.clear();
        mRemotePoolExecutor.shutdown();
        mCachedPoolExecutor.shutdown();
        System.gc();
    }

    @Override
    protected void finalize() {
        if (mRunning) {
            shutdown();
        }
    }

    static void info(final String format, final ImageTask task) {
        Log.i(TAG, String.format(format, task.desc));
    }

    static void error(final String format, final ImageTask task, final Throwable throwable) {
        Log.e(TAG, String.format(format, task.desc), throwable);
    }

    /**
     * A task without an indicator always counts. Otherwise the roster must still map the indicator
     * to this task's key: after a view gets task A for uri a and then task B for uri b, the roster
     * holds b, so A returns false.
     */
    static boolean registered(final ImageTask task) {
        if (task.indicator == null) {
            return true;
        }
        final String key = VIEWS_ROSTER.get(task.indicator);
        return task.key.equals(key);
    }

    static Bitmap getMemoryCache(final ImageTask task, final ImageFetcherConfiguration configuration) {
        return MEMORY_CACHE.get(task.key, configuration.memoryCache);
    }

    static void putMemoryCache(final ImageTask task, final Bitmap bitmap, final ImageFetcherConfiguration configuration) {
        MEMORY_CACHE.put(task.key, bitmap, configuration.memoryCache);
    }

    /**
     * The key is the uri unchanged, so tasks with the same uri share cache entries and a lock.
     */
    private static String key(final ImageTask task) {
        return task.uri;
    }

    /**
     * Returns milliseconds of uptime from SystemClock, whatever the task.
     */
    private static long when(final ImageTask task) {
        return SystemClock.uptimeMillis();
    }

    /**
     * Returns the lock already stored for task.key, or creates one and stores it.
     */
    private static ReentrantLock lock(final ImageTask task) {
        ReentrantLock lock = LOCKS_ROSTER.get(task.key);
        if (lock == null) {
            lock = new ReentrantLock();
            LOCKS_ROSTER.put(task.key, lock);
        }
        return lock;
    }

    /**
     * Expunges collected links first, then pushes the new link onto the head of the list.
     */
    private static void register(final ImageFetcher f) {
        expungeStaleLinks();
        WeakLink l = new WeakLink(f);
        l.next = sWeakPool;
        sWeakPool = l;
    }

    /**
     * Walks the list, applying the command to each live fetcher and unlinking in place each link
     * whose fetcher has already been cleared, even if the queue has not delivered it yet.
     */
    private static void execute(final byte command, final ImageTaskContext context) {
        expungeStaleLinks();
        WeakLink p = null;
        WeakLink c = sWeakPool;
        while (c != null) {
            ImageFetcher f = c.get();
            if (f != null) {
                switch (command) {
                    case COMMAND_POKE:
                        f.poke();
                        break;

                    case COMMAND_CANCEL:
                        f.cancel(context);
                        break;

                    case COMMAND_SHUTDOWN:
                        f.shutdown();
                        break;
                }

                p = c;
                c = c.next;
            } else {
                WeakLink n = c.next;
                if (p == null) {
                    sWeakPool = n;
                } else {
                    p.next = n;
                }
                c.next = null;
                c = n;
            }
        }
    }

    /*****************************************************/
    // We use weak reference queue to check whether the ImageFetcher is
    // finalized by gc.
    /*****************************************************/
    private static void expungeStaleLinks() {
        // Removes each link the collector has enqueued by searching from the head; a link that
        // execute has already unlinked is simply not found.
        WeakLink r;
        while ((r = (WeakLink) REFERENCE_QUEUE.poll()) != null) {
            WeakLink p = null;
            WeakLink c = sWeakPool;
            while (c != null) {
                if (c == r) {
                    if (p == null) {
                        sWeakPool = c.next;
                    } else {
                        p.next = c.next;
                    }
                    c.next = null;
                    break;
                }
                p = c;
                c = c.next;
            }
        }
    }

    /**
     * Receives the WeakLinks of collected fetchers, and expungeStaleLinks drains it.
     */
    private static final ReferenceQueue<ImageFetcher> REFERENCE_QUEUE;
    private static WeakLink sWeakPool;

    /**
     * A weak reference to a fetcher that registers on REFERENCE_QUEUE, with next chaining the
     * links into the list headed by sWeakPool.
     */
    private final static class WeakLink extends WeakReference<ImageFetcher> {

        WeakLink next;

        WeakLink(final ImageFetcher f) {
            super(f, REFERENCE_QUEUE);
        }
    }
}
