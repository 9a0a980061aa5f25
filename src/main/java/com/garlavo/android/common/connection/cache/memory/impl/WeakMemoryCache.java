/*
 * Reference memory cache with no size limit that holds bitmaps through weak references, so a
 * bitmap can be collected once nothing else holds it strongly.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class WeakMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }

}
