/*
 * Gives each activity its own TaskContext and ImageTaskContext and drives both from the lifecycle
 * callbacks, while BaseApplication saves and restores state through the activity's bundle. Both
 * contexts get create, resume, pause and destroy, and only the image context also gets start and
 * stop. The fetch helpers bind ImageTask objects to the image context and pass them to one of
 * three ImageFetcher instances: themed, temporary or persistent. BaseTask subclasses default to
 * this activity's task context.
 */
package com.garlavo.android.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.connection.image.ImageTaskContext;
import com.garlavo.android.framework.application.BaseApplication;

public abstract class BaseActivity extends FragmentActivity
{
    /**
     * Set in the constructor, not in onCreate, so the getters and BaseTask see a non-null context
     * from construction on.
     */
    private final TaskContext mTaskContext;
    private final ImageTaskContext mImageTaskContext;

    public BaseActivity()
    {
        super();
        mTaskContext = new TaskContext();
        mImageTaskContext = new ImageTaskContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application restores its backed-up state before either context is created;
        // savedInstanceState is null on a fresh launch and is passed on as it is.
        BaseApplication application = getBaseApplication();
        application.restoreIfNeeded(savedInstanceState);
        mTaskContext.create();
        mImageTaskContext.create();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        BaseApplication application = getBaseApplication();
        // Each activity writes the application's state into its own bundle, which restoreIfNeeded
        // in onCreate reads back.
        application.backup(outState);
    }


    public final BaseApplication getBaseApplication()
    {
        return (BaseApplication) this.getApplication();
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
        // The contexts pause before super.onPause, and in onDestroy they are destroyed before
        // super.onDestroy, the reverse of the order used when creating and resuming.
        mTaskContext.pause();
        mImageTaskContext.pause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        mImageTaskContext.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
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

    /**
     * Returns a task tied to this activity's image context, for use with the fetch overloads that
     * take a task.
     */
    public ImageTask obtainImageTask()
    {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * The overloads that take a task use it as given, whatever context it came from; the url and
     * view overloads obtain one bound to this activity's image context.
     */
    public void fetchThemedImage(ImageTask task)
    {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(String url, View view)
    {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchThemedImage(String url, View view, ProgressBar progressBar, int defaultResource)
    {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defaultResource));
    }

    public void fetchTemporaryImage(ImageTask task)
    {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View view)
    {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchTemporaryImage(String url, View view, ProgressBar progressBar, int defaultResource)
    {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defaultResource));
    }

    public void fetchPersistentImage(ImageTask task)
    {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View view)
    {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view));
    }

    public void fetchPersistentImage(String url, View view, ProgressBar progressBar, int defaultResource)
    {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, view, progressBar, defaultResource));
    }

    protected abstract class BaseTask<Result> extends Task<Result>
    {
        /**
         * Binds the task to the enclosing activity's task context; the other constructor lets a
         * task run under a different context.
         */
        public BaseTask()
        {
            super(mTaskContext);
        }

        public BaseTask(TaskContext taskContext)
        {
            super(taskContext);
        }
    }
}
