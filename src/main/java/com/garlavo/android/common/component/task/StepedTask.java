/*
 * Runs a Task as a sequence of numbered steps. The caller picks the first step with step(). After
 * each run, the subclass's next() chooses the following step from the result and error, and a
 * negative value ends the sequence. Every hook is forwarded with the current step number. The
 * delay before each step can be set per step through delayMillis(step, default).
 */
package com.garlavo.android.common.component.task;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

public abstract class StepedTask<Result> extends Task<Result> {

    /**
     * Marks that no sequence is running, either after destroy or after next returned a negative
     * value.
     */
    public static final int INVALID_STEP = -1;

    private volatile int mCurrentStep;

    public StepedTask(TaskContext context) {
        super(context);
    }

    public void step(int step) {
        step(step, 0L, false);
    }

    public void step(int step, long delayMillis) {
        step(step, delayMillis, false);
    }

    public void step(int step, boolean refreshAgent) {
        step(step, 0L, refreshAgent);
    }

    /**
     * destroy runs before the argument check, so a negative step still cancels the current
     * sequence before the exception is thrown. Any step of zero or more is accepted.
     */
    public void step(int step, long delayMillis, boolean refreshAgent) {
        destroy();
        if (step < 0) {
            throw new IllegalArgumentException("Step must be positive.");
        }
        mCurrentStep = step;
        refresh(delayMillis, refreshAgent, false);
    }

    @Override
    public void destroy() {
        mCurrentStep = INVALID_STEP;
        super.destroy();
    }

    @Override
    protected final boolean onPreExecute(boolean refresh) {
        // These hooks forward the stored step even when it is INVALID_STEP, so subclasses may
        // receive -1 after destroy.
        return onPreExecute(mCurrentStep, refresh);
    }

    @Override
    protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
        return doInBackground(mCurrentStep);
    }

    @Override
    protected final void onError(TaskError error, boolean refresh) {
        onError(mCurrentStep, error, refresh);
    }

    @Override
    protected final void onPostExecute(Result result, boolean refresh) {
        onPostExecute(mCurrentStep, result, refresh);
    }

    @Override
    protected final boolean refreshable(Result result, TaskError error) {
        // If next returns 3, the step becomes 3 and the result is true. If it returns -5, the
        // stored step is normalized to -1 and the result is false.
        int nextStep = next(mCurrentStep, result, error);
        final boolean refreshable = nextStep >= 0;
        if (!refreshable) {
            nextStep = INVALID_STEP;
        }
        mCurrentStep = nextStep;
        return refreshable;
    }

    @Override
    long delayMillis(long delayMillis, boolean removeDuplicated) {
        final int currentStep = mCurrentStep;
        // While no step is active, the given delay passes through unchanged. Otherwise the
        // subclass's per-step delay is used, and a negative value from it throws.
        if (currentStep == INVALID_STEP) {
            return super.delayMillis(delayMillis, removeDuplicated);
        } else {
            final long stepDelayMillis = delayMillis(currentStep, delayMillis);
            if (stepDelayMillis < 0L) {
                throw new IllegalStateException("Delay must be positive.");
            }
            return super.delayMillis(stepDelayMillis, removeDuplicated);
        }
    }

    /**
     * The default uses the caller's delay for every step.
     */
    protected long delayMillis(int step, long defaultDelayMillis) {
        return defaultDelayMillis;
    }

    protected abstract boolean onPreExecute(int step, boolean refresh);

    protected abstract Result doInBackground(int step) throws NotFoundException, ConnectionException, ParserException;

    protected abstract void onError(int step, TaskError error, boolean refresh);

    protected abstract void onPostExecute(int step, Result result, boolean refresh);

    /**
     * Returns the next step number, or any negative value to stop the sequence.
     */
    protected abstract int next(int step, Result result, TaskError error);

}
