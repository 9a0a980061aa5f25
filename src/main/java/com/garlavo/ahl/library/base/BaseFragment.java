/*
 * Ties two task containers, one for general background tasks and one for image loads, to the
 * fragment lifecycle, so work is paused, resumed and destroyed along with the fragment. Both are
 * created in onActivityCreated and destroyed in onDestroy. In between, start/stop, resume/pause
 * and hide/show calls are forwarded to them, and the general context is also held paused while the
 * fragment is hidden. The mPaused and mDestroyed flags mirror this state for subclasses. The image
 * helpers bind an ImageTask to the image context and pass it to one of three ImageFetcher
 * instances, while BaseTask binds to the task context by default.
 */
package com.garlavo.ahl.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.connection.image.ImageTaskContext;

/**
 * 这个是本项目中Fragment的基类，它里面集成了一些基础的内容。
 * 比如这个类中就集成了：<br / >
 * <ul>
 * <li>随Fragment生命周期对TaskContext的管理。</li>
 * <li>ImageTask的管理和图片加载</li>
 * </ul>
 *
 * <p>
 * 开发者继承这个BaseFragment可以避免很多基础的工作，而从容的进入对应的业务中去。
 * </p>
 *
 */
public class BaseFragment extends Fragment {
    /**
     * Both contexts are final and built with the fragment, so the getters return the same objects
     * for its whole lifetime; only their create and destroy calls follow the lifecycle.
     */
    private final TaskContext mTaskContext = new TaskContext();
    private final ImageTaskContext mImageTaskContext = new ImageTaskContext();
    /**
     * Both flags start true, so before onActivityCreated the fragment counts as destroyed, and
     * before the first onResume as paused.
     */
    private boolean mPaused = true;
    private boolean mDestroyed = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared before the contexts are created; BaseContentFragment's receiver reads this flag
        // to drop late broadcasts.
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
        // Both contexts are paused and the flag set before the parent's onPause runs.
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

        // Hide and show toggle the task context and mPaused outside onPause and onResume; the
        // image context gets dedicated hide and show calls instead of pause and resume.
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
        // Contexts are torn down before the flag flips and before the parent's onDestroy runs.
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

    /**
     * Returns a task bound to the image context without running it; pass it to one of the fetch
     * methods.
     */
    public ImageTask obtainImageTask() {
        return ImageTask.obtain(mImageTaskContext);
    }

    /**
     * The three fetch families differ only in the fetcher used (themed, temporary or persistent);
     * the overloads build the task from the url, the target view and an optional progress bar and
     * retry resource.
     */
    public void fetchThemedImage(ImageTask task) {
        ImageFetcher.getThemedFetcher().execute(task);
    }

    public void fetchThemedImage(String url, View callback) {
        fetchThemedImage(ImageTask.obtain(mImageTaskContext, url, callback));
    }

    public void fetchThemedImage(String url, View callback, ProgressBar loading, int retryRes) {
        fetchThemedImage(
                ImageTask.obtain(mImageTaskContext, url, callback, loading, retryRes));
    }

    public void fetchTemporaryImage(ImageTask task) {
        ImageFetcher.getTemporaryFetcher().execute(task);
    }

    public void fetchTemporaryImage(String url, View callback) {
        fetchTemporaryImage(ImageTask.obtain(mImageTaskContext, url, callback));
    }

    public void fetchTemporaryImage(String url, View callback, ProgressBar loading, int retryRes) {
        fetchTemporaryImage(
                ImageTask.obtain(mImageTaskContext, url, callback, loading, retryRes));
    }

    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    public void fetchPersistentImage(String url, View callback) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, callback));
    }

    public void fetchPersistentImage(String url, View callback, ProgressBar loading, int retryRes) {
        fetchPersistentImage(
                ImageTask.obtain(mImageTaskContext, url, callback, loading, retryRes));
    }

    /**
     * An inner class, so the no-argument constructor can reach this fragment's task context, and
     * each instance holds a reference to the enclosing fragment; the second constructor runs the
     * task under some other context.
     */
    public abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            super(BaseFragment.this.mTaskContext);
        }

        public BaseTask(TaskContext context) {
            super(context);
        }
    }
}
