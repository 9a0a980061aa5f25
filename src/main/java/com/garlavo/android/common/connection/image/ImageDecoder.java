/*
 * Decodes a bitmap from an input stream and may throw OutOfMemoryError.
 */
package com.garlavo.android.common.connection.image;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ImageDecoder {

    Bitmap decodeStream(final InputStream stream) throws OutOfMemoryError;
}
