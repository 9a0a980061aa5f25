/*
 * Limited bitmap cache that evicts in insertion order, keeping bitmaps in a queue with no record
 * of keys.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.LinkedList;

public class FIFOLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * Keys are not kept, so removal by value uses Bitmap.equals and drops the first equal element.
     */
    private final LinkedList<Bitmap> mQueue = new LinkedList<Bitmap>();

    public FIFOLimitedMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        mQueue.add(value);
    }

    @Override
    protected Bitmap dequeue() {
        return mQueue.poll();
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mQueue.remove(value);
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // Do nothing
    }

    @Override
    protected void destroy() {
        mQueue.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        // Example: 400 row bytes over 300 rows counts as 120000.
        return value.getRowBytes() * value.getHeight();
    }

}
