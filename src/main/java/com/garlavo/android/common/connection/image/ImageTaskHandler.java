/*
 * Moves each task outcome from a worker thread onto the main thread, where the task's callback
 * runs. The registration check sits inside each posted runnable, so it reflects the state at the
 * moment the callback is about to run, not the moment the worker finished.
 */
package com.garlavo.android.common.connection.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers task results to the callbacks on the main thread. A result whose view has since been
 * given another image is delivered as cancelled.
 */
public class ImageTaskHandler extends Handler {

    public ImageTaskHandler() {
        // Binding to the main looper lets callbacks touch views no matter which thread created the
        // handler or calls it.
        super(Looper.getMainLooper());
    }

    void completed(final ImageTask task, final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ImageFetcher.registered(task)) {
                    task.callback.onFetchingCompleted(task, bitmap);
                } else {
                    task.callback.onFetchingCanceled(task);
                }
            }
        });
    }

    void failed(final ImageTask task, final int reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (ImageFetcher.registered(task)) {
                    task.callback.onFetchingFailed(task, reason);
                } else {
                    task.callback.onFetchingCanceled(task);
                }
            }
        });
    }

    void canceled(final ImageTask task) {
        post(new Runnable() {
            @Override
            public void run() {
                // Cancellation skips the registration check: the task is already known to be
                // dropped, so there is nothing to decide.
                task.callback.onFetchingCanceled(task);
            }
        });
    }
}
