/*
 * Reference memory cache with no size limit that holds bitmaps through soft references, which the
 * garbage collector may clear when memory runs low.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class UnlimitedMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new SoftReference<Bitmap>(value);
    }

}
