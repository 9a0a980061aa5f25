/*
 * Outcome of one Task run: a result with a null error, or an error with a null result.
 */
package com.garlavo.android.common.component.task;

public class TaskResult<Result> {

    public final Result result;
    public final TaskError error;

    public TaskResult(Result result) {

        this.result = result;
        error = null;
    }

    public TaskResult(TaskError error) {

        result = null;
        this.error = error;
    }
}
