/*
 * Tasks enter through execute at the head of a shared queue. Worker threads are started lazily up
 * to the thread count; each pulls tasks through take and passes them to the processor. The queue
 * object is the single lock and condition: execute, poke, cancel and shutdown notify it, and take
 * waits on it while no task can run. Shutdown sets a flag, cancels the queued tasks and wakes the
 * workers, which exit once take returns null.
 */
package com.garlavo.android.common.connection.image;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A fixed number of worker threads that hand queued tasks to a processor, newest first. Tasks of
 * an inactive ImageTaskContext wait in the queue until poke() after it becomes active again.
 */
public class ImageTaskPoolExecutor {

    private final int mThreadCount;
    private final ImageTaskProcessor mProcessor;
    private final LinkedList<ImageTask> mQueue = new LinkedList<ImageTask>();
    private final List<Thread> mThreads = new ArrayList<Thread>();
    /**
     * Guarded by mQueue. Once set, execute cancels each new task and take returns null.
     */
    private boolean mShutdown;

    public ImageTaskPoolExecutor(int threadCount, ImageTaskProcessor processor) {
        mThreadCount = threadCount;
        mProcessor = processor;
    }

    public void execute(ImageTask task) {
        synchronized (mQueue) {
            if (mShutdown) {
                task.handler.canceled(task);
                return;
            }
            // With addFirst here and take scanning from the head, the most recently submitted
            // runnable task is taken first.
            mQueue.addFirst(task);
            // At most one thread is started per execute call, and threads are never removed. The
            // list size therefore doubles as the next name index, so the third thread is
            // "ImageTask-2".
            if (mThreads.size() < mThreadCount) {
                Thread thread = new Thread(new Worker(), "ImageTask-" + mThreads.size());
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                mThreads.add(thread);
                thread.start();
            }
            mQueue.notifyAll();
        }
    }

    public void poke() {
        synchronized (mQueue) {
            mQueue.notifyAll();
        }
    }

    /**
     * Drops the queued tasks of the context; a null context drops every queued task.
     */
    public void cancel(ImageTaskContext context) {
        synchronized (mQueue) {
            Iterator<ImageTask> it = mQueue.iterator();
            while (it.hasNext()) {
                ImageTask task = it.next();
                if (context == null || task.context == context) {
                    it.remove();
                    // canceled only posts to the main thread, so no callback runs while the queue
                    // lock is held.
                    task.handler.canceled(task);
                }
            }
        }
    }

    public void shutdown() {
        synchronized (mQueue) {
            // The flag is set before cancelling, so no execute call can add a task after the queue
            // has been emptied.
            mShutdown = true;
        }
        cancel(null);
        poke();
    }

    private ImageTask take() throws InterruptedException {
        synchronized (mQueue) {
            while (!mShutdown) {
                Iterator<ImageTask> it = mQueue.iterator();
                while (it.hasNext()) {
                    ImageTask task = it.next();
                    // Tasks of destroyed contexts are dropped as the scan passes them. Tasks of
                    // paused or hidden contexts are skipped and stay queued.
                    if (task.context != null && task.context.isDestroyed()) {
                        it.remove();
                        task.handler.canceled(task);
                    } else if (task.context == null || task.context.isActive()) {
                        it.remove();
                        return task;
                    }
                }
                // Sleeps until execute, poke, cancel or shutdown notifies. Waiting tasks are
                // looked at again only then.
                mQueue.wait();
            }
            return null;
        }
    }

    private class Worker implements Runnable {
        @Override
        public void run() {
            try {
                ImageTask task;
                while ((task = take()) != null) {
                    mProcessor.process(task);
                }
            } catch (InterruptedException e) {
                // the pool is going away
            }
        }
    }
}
