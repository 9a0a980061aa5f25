/*
 * Memory cache that holds values through references made by generateReference, so the garbage
 * collector may drop them; a get on a cleared reference returns null rather than the default. The
 * three-argument overloads pair this cache with an optional second MemoryCache. They write to both
 * caches, read this one first, and pass its result to the other as the default.
 */
package com.garlavo.android.common.connection.cache.memory;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseReferenceMemoryCache<K, V> implements MemoryCache<K, V> {

    private final Map<K, Reference<V>> mCache;

    public BaseReferenceMemoryCache() {
        // Wrapped so that single map calls are synchronized across threads.
        mCache = Collections.synchronizedMap(new HashMap<K, Reference<V>>());
    }

    @Override
    public final boolean put(K key, V value) {
        mCache.put(key, generateReference(value));
        // Always reports success, since there is no size limit.
        return true;
    }

    @Override
    public final V get(K key, V defaultValue) {
        final Reference<V> reference = mCache.get(key);
        return reference != null ? reference.get() : defaultValue;
    }

    @Override
    public final void remove(K key, V value) {
        mCache.remove(key);
    }

    @Override
    public final void clear() {
        mCache.clear();
    }

    public void put(K key, V value, MemoryCache<K, V> memoryCache) {
        if (memoryCache != null) {
            memoryCache.put(key, value);
        }
        put(key, value);
    }

    public V get(K key, MemoryCache<K, V> memoryCache) {
        // The cast selects get(K, V); a bare null would be ambiguous with get(K, MemoryCache).
        V value = get(key, (V) null);
        if (memoryCache != null) {
            value = memoryCache.get(key, value);
        }
        return value;
    }

    public void remove(K key, MemoryCache<K, V> memoryCache) {
        V value = get(key, (V) null);
        if (memoryCache != null) {
            memoryCache.remove(key, value);
        }
        remove(key, value);
    }

    protected abstract Reference<V> generateReference(V value);

}
