/*
 * Shared state for a group of Task objects. It holds pause and destroy flags that tasks read
 * before runs and callbacks, plus a Handler and task set that Task.refresh fills in.
 */
package com.garlavo.android.common.component.task;

import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;

public class TaskContext {

    Handler handler;

    boolean paused;
    boolean destroyed;

    HashSet<Task<?>> refreshingTasks;

    public TaskContext() {

        create();
    }

    public void create() {

        destroyed = false;
        paused = false;
    }

    public void resume() {

        paused = false;
    }

    public void pause() {

        paused = true;
    }

    /**
     * Sets the flag first so in-flight runs drop their results, then stops every registered task
     * and empties the set. create() clears the flags so the context can be used again.
     */
    public void destroy() {

        destroyed = true;

        if (refreshingTasks != null) {
            Iterator<Task<?>> iterator = refreshingTasks.iterator();
            while (iterator.hasNext()) {
                iterator.next().destroy(false);
            }
            refreshingTasks.clear();
        }
    }
}
