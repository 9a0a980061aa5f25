/*
 * Limited bitmap cache that evicts the least recently used entry, relying on an access-ordered
 * LinkedHashMap whose iteration starts at the entry touched longest ago.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRULimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private final LinkedHashMap<String, Bitmap> mCache;

    public LRULimitedMemoryCache(int maxSize) {
        super(maxSize);
        // The argument true orders entries by access rather than insertion; 10 and 1.1f are the
        // initial capacity and load factor.
        mCache = new LinkedHashMap<String, Bitmap>(10, 1.1f, true);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        // A bitmap already under the key is removed first, so its size leaves the total.
        remove(key, mCache.get(key));
        mCache.put(key, value);
    }

    @Override
    protected Bitmap dequeue() {
        Bitmap result = null;

        // The first entry is the one accessed longest ago; an empty map yields null, which the
        // base class treats as the end of eviction.
        Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, Bitmap> next = it.next();
            result = next.getValue();
            it.remove();
        }

        return result;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        // Removes by key and ignores the value argument.
        return mCache.remove(key) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        mCache.get(key); // call "get" method for accessOrdered
    }

    @Override
    protected void destroy() {
        mCache.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

}
