/*
 * Runs one unit of work through an Android AsyncTask and can repeat it on a timer. A subclass
 * supplies onPreExecute, doInBackground, onPostExecute and onError, and the inner AsyncTask calls
 * them in that order. A null or invalid result, or one of three checked exceptions, becomes a
 * TaskError on the way. refresh registers the task in the shared TaskContext and creates a
 * RefreshRunnable. After a result is delivered, that runnable posts the next run on the context's
 * Handler while refreshable returns true. The context's paused and destroyed flags are read at
 * each step, so calls on TaskContext hold back or stop later runs.
 */
package com.garlavo.android.common.component.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

import java.util.HashSet;

/**
 * 任务
 */
public abstract class Task<Result> {

    /**
     * Lower bound in milliseconds on the re-post interval used while the context is paused, so a
     * zero delay does not spin. Example: delayMillis(0, true) returns 100, while delayMillis(0,
     * false) returns 0.
     */
    private static final int MIN_WAITING_DELAY = 100;
    private static TaskCompatImpl IMPL;

    static {

        // Chosen once when the class loads. From Honeycomb on, AsyncTask.execute runs tasks one
        // after another, so the Honeycomb impl passes THREAD_POOL_EXECUTOR to let tasks run side
        // by side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            IMPL = new HoneycombTaskCompatImpl();
        } else {
            IMPL = new CommonTaskCompatImpl();
        }
    }

    /**
     * Shared with other tasks. It holds the Handler, the pause and destroy flags, and the set of
     * refreshing tasks, which refresh creates lazily.
     */
    private final TaskContext taskContext;

    /**
     * Non-null only while a refresh schedule is active. A running RefreshRunnable compares itself
     * with this field to learn whether it is still current.
     */
    private RefreshRunnable mRefreshRunnable;
    /**
     * The AsyncTask started most recently. executeTask replaces it and destroy cancels and clears
     * it.
     */
    private InnerTask mCurrentTask;

    public Task(TaskContext taskContext) {

        this.taskContext = taskContext;
    }

    /**
     * 任务是否正在运行中
     */
    public boolean isTaskRunning() {

        // Only RUNNING counts, so a run that is still PENDING or already FINISHED reports false.
        return mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * 执行任务
     */
    public void execute() {

        // Cancels any earlier run and refresh schedule first, so repeated calls never leave two
        // runs delivering results. Because mRefreshRunnable is now null, this run happens once and
        // does not repeat.
        destroy();
        executeTask(false);
    }

    /**
     * 刷新
     *
     * @param delayMillis    间隔
     */
    public void refresh(long delayMillis) {

        refresh(delayMillis, false);
    }

    /**
     * 刷新
     *
     * @param delayMillis         间隔
     * @param backgroundRefreshable 在后台类型运行是否进行刷新, 默认不进行刷新
     */
    public void refresh(long delayMillis, boolean backgroundRefreshable) {

        // Passing true means any earlier schedule and run are dropped before the new schedule
        // starts.
        refresh(delayMillis, backgroundRefreshable, true);
    }

    /**
     * 销毁
     */
    public void destroy() {

        destroy(true);
    }

    /**
     * 任务执行并返回后检查是否继续刷新
     *
     * @param result 任务
     * @param error 任务异常值
     * @return 是否继续刷新
     */
    protected boolean refreshable(Result result, TaskError error) {

        // The default of false makes a refresh() call run once and then tear down. Exactly one of
        // result and error is null here.
        return false;
    }

    /**
     * 该方法该在{@link #doInBackground()}方法中执行
     * 在{@link #validate(Object)}方法返回true后才会执行{@link #onPostExecute(Object, boolean)}方法
     *
     * @return 返回true, 则执行{@link #onPostExecute(Object, boolean)}; 返回false, 则执行{@link #onError(TaskError, boolean)}
     */
    protected boolean validate(Result result) {

        // Called on the worker thread inside InnerTask.doInBackground, and only for a non-null
        // result. Returning false is reported to onError as DATA_NOT_FOUND.
        return true;
    }

    /**
     * 在开始执行前被调用
     * 在UI线程被调用
     *
     * @param fromRefresh 表明是否由于刷新数据执行, 如果这个方法返回false, 将不再执行{@link #doInBackground()}
     */
    protected abstract boolean onPreExecute(boolean fromRefresh);

    /**
     * 在{@link #validate(Object)}返回false时被调用
     * 在UI线程被调用
     *
     * @param error       失败原因
     * @param fromRefresh 表明是否由于刷新数据执行
     */
    protected abstract void onError(TaskError error, boolean fromRefresh);

    /**
     * 在{@link #validate(Object)}返回true后被调用
     * 在UI线程被调用
     *
     * @param result      任务执行结果
     * @param fromRefresh 表明是否由于刷新数据执行
     */
    protected abstract void onPostExecute(Result result, boolean fromRefresh);

    /**
     * 在后台线程被调用
     */
    protected abstract Result doInBackground() throws NotFoundException, ConnectionException, ParserException;

    /**
     * 对最小间隔进行处理
     */
    long delayMillis(long delayMillis, boolean waiting) {

        return waiting ? Math.max(delayMillis, MIN_WAITING_DELAY) : delayMillis;
    }

    /**
     * Tears down the current run if asked, creates the context's Handler and task set on first
     * use, and registers this task. It then starts the first run at once with fromRefresh false;
     * later runs come from the RefreshRunnable. new Handler() binds to the calling thread's
     * Looper, so the first refresh must come from a thread that has one.
     */
    void refresh(long delayMillis, boolean backgroundRefreshable, boolean destroy) {

        if (destroy) {
            destroy();
        }

        // The check runs after destroy, so a call with a negative delay has still cancelled the
        // previous schedule.
        if (delayMillis < 0) {
            throw new IllegalArgumentException("Error delayMillis.");
        }

        if (taskContext.handler == null) {
            taskContext.handler = new Handler();
        }

        if (taskContext.refreshingTasks == null) {
            taskContext.refreshingTasks = new HashSet<Task<?>>();
        }

        // Registration lets TaskContext.destroy stop this task. Because the set is a HashSet,
        // repeated refresh calls keep a single entry.
        taskContext.refreshingTasks.add(this);

        mRefreshRunnable = new RefreshRunnable(delayMillis, backgroundRefreshable);
        executeTask(false);
    }

    /**
     * TaskContext.destroy passes false while iterating refreshingTasks, because removing entries
     * here would change the set during that iteration. The context clears the set afterwards.
     */
    void destroy(boolean remove) {

        if (mRefreshRunnable != null) {
            mRefreshRunnable.destroy();
            mRefreshRunnable = null;
        }

        if (mCurrentTask != null) {
            if (mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a
                // cancelled run delivers nothing to the subclass.
                mCurrentTask.cancel(true);
            }
            mCurrentTask = null;
        }

        if (remove && taskContext.refreshingTasks != null) {
            taskContext.refreshingTasks.remove(this);
        }
    }

    protected void executeTask(boolean fromRefresh) {

        // The new InnerTask is stored before it reaches the executor. That way a destroy()
        // triggered by its own onPreExecute, which runs inside the execute call, finds and cancels
        // it.
        IMPL.executeTask(mCurrentTask = new InnerTask(fromRefresh));
    }

    /**
     * Posted on the context Handler between runs. Each tick either gives up, waits while paused,
     * or starts a run flagged as fromRefresh.
     */
    private class RefreshRunnable implements Runnable {

        private final long delayMillis;
        private final boolean backgroundRefreshable;

        private RefreshRunnable(long delayMillis, boolean backgroundRefreshable) {

            this.delayMillis = delayMillis;
            this.backgroundRefreshable = backgroundRefreshable;
        }

        /**
         * When waiting is true (paused), the 100 ms minimum applies; otherwise the delay is used
         * as given. With no Handler nothing is posted, and the schedule ends.
         */
        private void postExecute(boolean waiting) {

            if (taskContext.handler != null) {
                long delayMillis = delayMillis(this.delayMillis, waiting);
                taskContext.handler.postDelayed(this, delayMillis);
            }
        }

        private void destroy() {

            if (taskContext.handler != null) {
                // Removes only the pending posts of this runnable, leaving other tasks' posts on
                // the shared Handler alone.
                taskContext.handler.removeCallbacks(this);
            }
        }

        @Override
        public void run() {

            // A runnable left over from a schedule that a later refresh or destroy replaced stops
            // here instead of starting a run.
            if (taskContext.destroyed || mRefreshRunnable != this) {
                destroy();
                return;
            }

            // While paused, and unless background runs are allowed, it re-posts itself after at
            // least 100 ms and checks again. The refresh therefore resumes on the first tick after
            // TaskContext.resume.
            if (!backgroundRefreshable && taskContext.paused) {
                postExecute(true);
                return;
            }

            // The previous run has finished by now, because the runnable is posted only from
            // onPostExecute or from this method.
            executeTask(true);
        }
    }

    /**
     * Connects the Task callbacks to AsyncTask. onPreExecute runs on the calling thread,
     * doInBackground on a worker and onPostExecute on the main thread, and a TaskResult carries a
     * value or a TaskError between them.
     */
    private class InnerTask extends AsyncTask<Void, Void, TaskResult<Result>> {

        private boolean mFromRefresh;

        private InnerTask(boolean isFromRefresh) {

            mFromRefresh = isFromRefresh;
        }

        @Override
        protected void onPreExecute() {

            // Cancelling here, before the background work starts, keeps the subclass's
            // doInBackground from being called.
            if (taskContext.destroyed || !Task.this.onPreExecute(mFromRefresh)) {
                destroy();
            }
        }

        @Override
        protected TaskResult<Result> doInBackground(Void... params) {

            TaskResult<Result> result;

            try {

                final Result taskResult = Task.this.doInBackground();

                // A null result and a rejected one both become DATA_NOT_FOUND, the same error a
                // NotFoundException gives.
                if (taskResult != null && validate(taskResult)) {
                    result = new TaskResult<Result>(taskResult);
                } else {
                    result = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
                }

            } catch (NotFoundException e) {
                result = new TaskResult<Result>(TaskError.DATA_NOT_FOUND);
            } catch (ConnectionException e) {
                result = new TaskResult<Result>(TaskError.CONNECTION_ERROR);
            } catch (ParserException e) {
                result = new TaskResult<Result>(TaskError.DATA_PARSE_ERROR);
            }

            return result;
        }

        @Override
        protected void onPostExecute(TaskResult<Result> taskResult) {

            if (!taskContext.destroyed) {

                // A non-null result means success, because the value constructor is only used here
                // with a non-null, validated value.
                if (taskResult.result != null) {
                    Task.this.onPostExecute(taskResult.result, mFromRefresh);
                } else {
                    Task.this.onError(taskResult.error, mFromRefresh);
                }

                // The schedule goes on only if refresh created a runnable and the subclass asks
                // for more. The early return skips destroy, so the runnable and the registration
                // stay. Example: refresh(5000) with refreshable returning true delivers a result,
                // then posts the next run 5000 ms later.
                if (mRefreshRunnable != null && Task.this.refreshable(taskResult.result, taskResult.error)) {
                    mRefreshRunnable.postExecute(false);
                    return;
                }
            }

            // Reached when the context was destroyed or refreshing ended. It drops the schedule
            // and removes the task from refreshingTasks.
            destroy();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class HoneycombTaskCompatImpl implements TaskCompatImpl {

        @Override
        public void executeTask(AsyncTask<Void, Void, ?> asyncTask) {

            // The single null Void fills the varargs parameter, which InnerTask ignores.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
        }
    }

    private static class CommonTaskCompatImpl implements TaskCompatImpl {

        @Override
        public void executeTask(AsyncTask<Void, Void, ?> asyncTask) {

            asyncTask.execute(new Void[] { null });
        }
    }

    private static interface TaskCompatImpl {

        void executeTask(AsyncTask<Void, Void, ?> asyncTask);
    }
}
