/*
 * Runs a Task in up to three passes: a cache load, a first network load, and further network
 * refreshes. Each Task hook is forwarded to the subclass with a fromCache flag. The flag is true
 * only while the current step is STEP_CACHE. When the base task asks refreshable, the step
 * advances, and the subclass decides whether to run again. After destroy, the step is STEP_INVALID
 * and the hooks do nothing.
 */
package com.garlavo.android.common.component.task;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

public abstract class CacheTask<Result> extends Task<Result> {
	private static final int STEP_CACHE = 0;
	private static final int STEP_NETWORK_FIRST = 1;
	private static final int STEP_NETWORK_REFRESH = 2;
	private static final int STEP_INVALID = -1;

	/**
	 * The step is volatile because refresh and destroy write it, and every hook reads it, possibly
	 * on different threads.
	 */
	private volatile int mCurrentStep;

	public CacheTask(TaskContext context) {
		super(context);
	}

	@Override
	public void execute() {
		refresh(0L);
	}

	@Override
	public void refresh(long delayMillis) {
		refresh(delayMillis, false);
	}

	@Override
	public void refresh(long delayMillis, boolean refreshAgent) {
		// destroy first marks the step invalid, so hooks of earlier work do nothing. The step is
		// then reset, which means every refresh starts again from the cache pass.
		destroy();
		mCurrentStep = STEP_CACHE;
		refresh(delayMillis, refreshAgent, false);
	}

	@Override
	public void destroy() {
		mCurrentStep = STEP_INVALID;
		super.destroy();
	}

	@Override
	protected final boolean onPreExecute(boolean refresh) {
		final int currentStep = mCurrentStep;
		// Returning false here makes the hook refuse to run once the task has been destroyed.
		if (STEP_INVALID == currentStep) {
			return false;
		}
		boolean fromCache = STEP_CACHE == currentStep;
		return onPreExecute(fromCache, refresh);
	}

	@Override
	protected final Result doInBackground() throws NotFoundException, ConnectionException, ParserException {
		final int currentStep = mCurrentStep;
		if (STEP_INVALID == currentStep) {
			return null;
		}
		boolean fromCache = STEP_CACHE == currentStep;
		return doInBackground(fromCache);
	}

	@Override
	protected final void onError(TaskError error, boolean refresh) {
		final int currentStep = mCurrentStep;
		if (STEP_INVALID == currentStep) {
			return;
		}
		boolean fromCache = STEP_CACHE == currentStep;
		onError(fromCache, error, refresh);
	}

	@Override
	protected final void onPostExecute(Result result, boolean refresh) {
		final int currentStep = mCurrentStep;
		if (STEP_INVALID == currentStep) {
			return;
		}
		boolean fromCache = STEP_CACHE == currentStep;
		onPostExecute(fromCache, result, refresh);
	}

	@Override
	protected final boolean refreshable(Result result, TaskError error) {
		boolean refreshAgent = false;
		final int step = mCurrentStep;
		switch (step) {
		case STEP_INVALID:
			return refreshAgent;
		case STEP_CACHE:
			mCurrentStep = STEP_NETWORK_FIRST;
			break;
		case STEP_NETWORK_FIRST:
			mCurrentStep = STEP_NETWORK_REFRESH;
			break;
		default:
			break;
		}
		refreshAgent = refreshable(step == STEP_CACHE, result, error);
		return refreshAgent;
	}

	@Override
	long delayMillis(long delayMillis, boolean removeDuplicated) {
		// With refresh(5000), the cache pass waits 5000 ms, but the first network pass is forced
		// to 0 so that it follows the cache result at once. Later refreshes keep the delay that is
		// passed in.
		return super.delayMillis(mCurrentStep != STEP_NETWORK_FIRST ? delayMillis : 0L, removeDuplicated);
	}

	/**
	 * By default, exactly one network pass follows the cache pass and nothing more.
	 */
	protected boolean refreshable(boolean currentFromCache, Result result, TaskError error) {
		return currentFromCache;
	}

	protected abstract boolean onPreExecute(boolean fromCache, boolean refresh);

	protected abstract Result doInBackground(boolean fromCache) throws NotFoundException, ConnectionException, ParserException;

	protected abstract void onError(boolean fromCache, TaskError error, boolean refresh);

	/**
	 * currentFromCache is true when the result came from the cache pass.
	 */
	protected abstract void onPostExecute(boolean currentFromCache, Result result, boolean refresh);

}
