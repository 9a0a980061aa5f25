/*
 * Holds one shared, stateless decoder that passes the whole stream to BitmapFactory; callers reach
 * it through getInstance.
 */
package com.garlavo.android.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlavo.android.common.connection.image.ImageDecoder;

import java.io.InputStream;

/**
 * Decodes any format BitmapFactory reads, at full size.
 */
public final class CommonImageDecoder implements ImageDecoder {

    private static final CommonImageDecoder INSTANCE = new CommonImageDecoder();

    private CommonImageDecoder() {
    }

    public static CommonImageDecoder getInstance() {
        return INSTANCE;
    }

    @Override
    public Bitmap decodeStream(InputStream stream) throws OutOfMemoryError {
        // BitmapFactory returns null when the stream holds no decodable image, so a null bitmap
        // can reach the caller.
        return BitmapFactory.decodeStream(stream);
    }
}
