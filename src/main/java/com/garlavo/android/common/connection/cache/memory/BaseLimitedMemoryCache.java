/*
 * Size-bounded memory cache that keeps a running total of entry sizes and leaves ordering and
 * eviction to subclasses through enqueue, dequeue, mark, destroy and sizeOf. put evicts whatever
 * dequeue returns until the new entry fits, then records it. All bookkeeping runs under one
 * private lock, so the subclass hooks are called while that lock is held.
 */
package com.garlavo.android.common.connection.cache.memory;

public abstract class BaseLimitedMemoryCache<K, V> implements MemoryCache<K, V> {

    private final int mMaxSize;

    private final Object mSyncLock;

    private int mSize;

    public BaseLimitedMemoryCache(int maxSize) {
        mMaxSize = maxSize;
        mSyncLock = new Object();
    }

    @Override
    public final boolean put(K key, V value) {
        boolean succeeded = false;

        final int size = sizeOf(value);

        // A value as large as the limit or larger is refused, and put returns false without
        // touching the cache.
        if (size < mMaxSize) {
            synchronized (mSyncLock) {
                while (mSize + size > mMaxSize) {
                    V removedV = dequeue();
                    if (removedV != null) {
                        mSize -= sizeOf(removedV);
                    } else {
                        // An empty queue ends eviction by resetting the total, which ends the loop
                        // because the new size is below the limit.
                        mSize = 0;
                    }
                }

                enqueue(key, value, size);
                mSize += size;

                succeeded = true;
            }
        }

        return succeeded;
    }

    @Override
    public final V get(K key, V defaultValue) {
        V value = defaultValue;
        if (value != null) {
            synchronized (mSyncLock) {
                mark(key, value);
            }
        }
        return value;
    }

    @Override
    public final void remove(K key, V value) {
        if (value != null) {
            synchronized (mSyncLock) {
                // The size leaves the total only when the subclass actually held the value.
                if (dequeue(key, value)) {
                    mSize -= sizeOf(value);
                }
            }
        }
    }

    @Override
    public final void clear() {
        synchronized (mSyncLock) {
            destroy();
            mSize = 0;
        }
    }

    protected abstract void enqueue(K key, V value, int size);

    protected abstract V dequeue();

    protected abstract boolean dequeue(K key, V value);

    protected abstract void mark(K key, V value);

    protected abstract void destroy();

    protected abstract int sizeOf(V value);

}
