/*
 * Limited bitmap cache that evicts the bitmap with the lowest use count. enqueue starts a count,
 * mark raises it on each non-null get through the base class, and dequeue scans every entry for
 * the smallest count.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UsingFreqLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * Keyed by Bitmap equality and hash; the string key is not stored.
     */
    private final HashMap<Bitmap, Integer> mCache;

    public UsingFreqLimitedMemoryCache(int maxSize) {
        super(maxSize);
        mCache = new HashMap<Bitmap, Integer>();
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        Integer freq = mCache.get(value);
        // A new bitmap starts at 0; putting one already held adds one, and its earlier size leaves
        // the total so the bitmap is counted once.
        if (freq != null) {
            remove(key, value);
        }
        // Example: the first put of a bitmap stores 0, and a second put of the same bitmap stores
        // 1.
        freq = freq != null ? freq + 1 : 0;
        mCache.put(value, freq);
    }

    @Override
    protected Bitmap dequeue() {
        Integer minFreq = 0;
        Bitmap mostFrequentlyValue = null;

        Set<Map.Entry<Bitmap, Integer>> entries = mCache.entrySet();
        for (Map.Entry<Bitmap, Integer> entry : entries) {
            Integer freq = entry.getValue();
            // Strict less-than keeps the first entry seen among equal counts, in HashMap iteration
            // order. An empty map leaves the result null, and removing null from the map then
            // changes nothing.
            if (mostFrequentlyValue == null || freq < minFreq) {
                minFreq = freq;
                mostFrequentlyValue = entry.getKey();
            }
        }

        mCache.remove(mostFrequentlyValue);

        return mostFrequentlyValue;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mCache.remove(value) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        if (value == null) {
            return;
        }

        Integer freq = mCache.get(value);
        // Only bitmaps already held are counted; unknown ones are ignored.
        if (freq != null) {
            mCache.put(value, freq + 1);
        }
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
