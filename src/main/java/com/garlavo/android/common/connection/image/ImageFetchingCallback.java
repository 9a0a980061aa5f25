/*
 * Receives the stages of an image task: a start, then completion with a bitmap, cancellation, or
 * failure with one of the reason codes below. ImageFetcher.execute reports a null or empty uri as
 * FAILED_REASON_ILLEGAL_URI right after the start.
 */
package com.garlavo.android.common.connection.image;

import android.graphics.Bitmap;

public interface ImageFetchingCallback {

    int FAILED_REASON_UNKNOWN = 0;
    int FAILED_REASON_ILLEGAL_URI = 1;
    int FAILED_REASON_IO_ERROR = 2;
    int FAILED_REASON_OUT_OF_MEMORY = 3;

    void onFetchingStarted(final ImageTask task);

    void onFetchingCompleted(final ImageTask task, final Bitmap bitmap);

    void onFetchingCanceled(final ImageTask task);

    void onFetchingFailed(final ImageTask task, final int reason);
}
