package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls {@link #onUpdate()} on the main thread, again after the interval it returns, until it
 * returns a value that is not positive.
 */
public abstract class HandlerTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            final long interval = onUpdate();
            if (interval > 0) {
                mHandler.postDelayed(this, interval);
            }
        }
    };

    /**
     * @return the delay before the next update in milliseconds; -1 stops the timer.
     */
    protected abstract long onUpdate();

    /**
     * Updates at once and restarts the schedule from now.
     */
    public void startUpdate() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    /**
     * The smaller positive interval of the two; a non-positive one counts as none. (-1, 500)
     * gives 500, (1000, 500) gives 500.
     */
    protected static long chooseInterval(long current, long candidate) {
        if (current <= 0) {
            return candidate;
        }
        if (candidate <= 0) {
            return current;
        }
        return Math.min(current, candidate);
    }
}
