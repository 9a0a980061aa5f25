/*
 * Gives each screen its own task context and image task context and drives both through the
 * activity lifecycle, and saves and restores application state through the instance-state bundle.
 * The image helpers build an ImageTask bound to the image context and hand it to one of three
 * fetchers: themed, temporary or persistent. The inner BaseTask binds background tasks to this
 * activity's task context unless another context is passed.
 */
package com.garlavo.ahl.library.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.connection.image.ImageTaskContext;
import com.garlavo.android.framework.application.BaseApplication;

public class BaseActivity extends AppCompatActivity
{
    /**
     * Created in onCreate, resumed and paused with the activity, and destroyed in onDestroy;
     * unlike the image context it has no start or stop step.
     */
    private final TaskContext mTaskContext = new TaskContext();

    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseApplication baseApplication = getBaseApplication();
        // Application state is restored before either context is created, from the bundle that
        // onSaveInstanceState filled.
        baseApplication.restoreIfNeeded(savedInstanceState);

        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        BaseApplication baseApplication = getBaseApplication();
        // Writes application state into the same bundle that onCreate later passes to
        // restoreIfNeeded.
        baseApplication.backup(outState);

    }

    public final BaseApplication getBaseApplication()
    {
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mImageTaskContext.start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mTaskContext.resume();
        mImageTaskContext.resume();
    }

    @Override
    protected void onPause()
    {
        // Contexts pause before super.onPause, the reverse of onResume, where they resume after
        // it.
        mTaskContext.pause();
        mImageTaskContext.pause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // The image context alone is stopped here, matching its start in onStart.
        mImageTaskContext.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Both contexts are destroyed before the superclass tears the activity down.
        mTaskContext.destroy();
        mImageTaskContext.destroy();
        super.onDestroy();
    }

    public TaskContext getTaskContext()
    {
        return mTaskContext;
    }

    public ImageTaskContext getImageTaskContext()
    {
        return mImageTaskContext;
    }

    public ImageTask obtainImageTask()
    {
        return ImageTask.obtain(mImageTaskContext);
    }

    public void fetchThemedImage(final ImageTask task)
    {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(final String uri, final View view)
    {
        // The overloads differ only in which fetcher runs the task; each binds it to this
        // activity's image context.
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, uri, view));
    }

    public void fetchThemedImage(final String uri, final View view, final ProgressBar progress, final int defaultImage)
    {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, uri, view, progress, defaultImage));
    }

    public void fetchTemporaryImage(final ImageTask task)
    {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(final String uri, final View view)
    {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, uri, view));
    }

    public void fetchTemporaryImage(final String uri, final View view, final ProgressBar progress, final int defaultImage)
    {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, uri, view, progress, defaultImage));
    }

    public void fetchPersistentImage(final ImageTask task)
    {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(final String uri, final View view)
    {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, uri, view));
    }

    public void fetchPersistentImage(final String uri, final View view, final ProgressBar progress, final int defaultImage)
    {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, uri, view, progress, defaultImage));
    }

    protected abstract class BaseTask<Result> extends Task<Result>
    {
        public BaseTask()
        {
            // Uses the enclosing activity's task context, so a BaseTask can only be created from
            // an activity instance.
            super(BaseActivity.this.mTaskContext);
        }

        public BaseTask(TaskContext taskContext)
        {
            super(taskContext);
        }
    }
}
