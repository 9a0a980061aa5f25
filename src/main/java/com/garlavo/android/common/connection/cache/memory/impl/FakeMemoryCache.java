/*
 * MemoryCache that holds nothing: put reports success, get hands back the caller's default, and
 * remove and clear have no effect, so callers can use the interface without any bitmaps being
 * kept.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.MemoryCache;

public class FakeMemoryCache implements MemoryCache<String, Bitmap> {

    @Override
    public boolean put(String key, Bitmap value) {
        return true;
    }

    @Override
    public Bitmap get(String key, Bitmap defaultValue) {
        return defaultValue;
    }

    @Override
    public void remove(String key, Bitmap value) {
        // Do nothing
    }

    @Override
    public void clear() {
        // Do nothing
    }

}
