package com.garlavo.android.common.connection.image;

import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One image request: where the image comes from (uri), where it goes (view, with an optional
 * progress bar) and how it is fetched. Fields left at -1 or null are filled by ImageFetcher from
 * its configuration; key, when, lock and handler are set by ImageFetcher.
 */
public final class ImageTask {

    public enum Mode {
        ENABLED,
        DISABLED
    }

    public String uri;
    public String key;
    public String desc;

    public int version = -1;
    public int stubImage = -1;
    public int errorImage = -1;

    public ImageDecoder decoder;
    public ImageFetchingCallback callback;
    public Mode discCacheMode;
    public Mode memoryCacheMode;

    public View view;
    public ProgressBar progress;
    public Object indicator;

    public long when;
    public ReentrantLock lock;
    public ImageTaskHandler handler;

    /**
     * The lifecycle the task belongs to: it waits while the context is paused or hidden and is
     * dropped when the context is destroyed.
     */
    public ImageTaskContext context;

    private ImageTask() {
    }

    public static ImageTask obtain(ImageTaskContext context) {
        ImageTask task = new ImageTask();
        task.context = context;
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context, String uri, View view) {
        ImageTask task = obtain(context);
        task.uri = uri;
        task.view = view;
        return task;
    }

    public static ImageTask obtain(ImageTaskContext context, String uri, View view, ProgressBar progress,
                                   int stubImage) {
        ImageTask task = obtain(context, uri, view);
        task.progress = progress;
        task.stubImage = stubImage;
        return task;
    }

    /**
     * Drops every reference the task holds, so a dropped task keeps no view alive.
     */
    public void recycle() {
        uri = null;
        key = null;
        desc = null;
        version = -1;
        stubImage = -1;
        errorImage = -1;
        decoder = null;
        callback = null;
        discCacheMode = null;
        memoryCacheMode = null;
        view = null;
        progress = null;
        indicator = null;
        when = 0;
        lock = null;
        handler = null;
        context = null;
    }
}
