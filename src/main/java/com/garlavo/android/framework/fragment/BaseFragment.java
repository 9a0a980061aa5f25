/*
 * Base fragment that ties two task contexts to the fragment lifecycle and to its hidden state: one
 * for general tasks and one for image loads. onActivityCreated creates both contexts, onStart and
 * onStop drive the image context, and onResume and onPause drive both. onHiddenChanged pauses or
 * resumes both while the fragment stays attached, and onDestroy destroys both. Subclasses obtain
 * image tasks bound to the image context and hand them to one of three fetchers from ImageFetcher.
 * BaseTask binds background tasks to the general context by default.
 */
package com.garlavo.android.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.connection.image.ImageTaskContext;

public abstract class BaseFragment extends Fragment {

    /**
     * Both flags start true, so isPaused and isDestroyed report true until the fragment is first
     * resumed and its activity created.
     */
    private boolean mPaused = true;
    private boolean mDestroyed = true;

    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDestroyed = false;
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment stays paused for tasks until onHiddenChanged shows it; the image
        // context keeps its own hidden state.
        mPaused = isHidden();
        if (!mPaused) {
            mTaskContext.resume();
        }
        mImageTaskContext.resume();
    }

    @Override
    public void onPause() {
        // Both contexts are paused and the flag is set before super.onPause, so isPaused already
        // reads true while the superclass pause runs.
        mTaskContext.pause();
        mImageTaskContext.pause();
        mPaused = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageTaskContext.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mImageTaskContext.hide();
            mTaskContext.pause();
            mPaused = true;
        } else {
            mImageTaskContext.show();
            mTaskContext.resume();
            mPaused = false;
        }
    }

    @Override
    public void onDestroy() {
        // Both contexts are destroyed before super.onDestroy, and mDestroyed stays true afterwards
        // until onActivityCreated runs again.
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        mDestroyed = true;
        super.onDestroy();
    }

    public TaskContext getTaskContext() {
        return mTaskContext;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public ImageTaskContext getImageTaskContext() {
        return mImageTaskContext;
    }

    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * Each fetch family sends the task to the fetcher from the matching static getter on
     * ImageFetcher; the uri-and-view overloads first obtain a task bound to this fragment's image
     * context.
     */
    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(String uri, View target) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, uri, target));
    }

    public void fetchThemedImage(String uri, View target, ProgressBar progress, int imageRes) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, uri, target, progress, imageRes));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String uri, View target) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, uri, target));
    }

    public void fetchTemporaryImage(String uri, View target, ProgressBar progress, int imageRes) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, uri, target, progress, imageRes));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String uri, View target) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, uri, target));
    }

    public void fetchPersistentImage(String uri, View target, ProgressBar progress, int imageRes) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, uri, target, progress, imageRes));
    }

    /**
     * As an inner class, the no-argument constructor can bind to the enclosing fragment's general
     * task context; the other constructor lets a task use a different context.
     */
    public abstract class BaseTask<Result> extends Task<Result> {
        public BaseTask() {
            super(mTaskContext);
        }

        public BaseTask(TaskContext context) {
            super(context);
        }
    }

}
