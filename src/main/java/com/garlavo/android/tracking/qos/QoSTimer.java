/*
 * Calls a listener at a fixed period on the Android Handler of the thread that builds the timer,
 * with pause and resume that keep the time left in the current period. The constructor fixes the
 * period, start schedules the first tick one period later, and each tick re-posts itself before
 * calling the listener with a rising index. mState records pending, running, paused or stopped.
 * While running, mNextTime holds the uptime of the next tick; while paused, it holds the remaining
 * delay. A period of zero or less makes every operation return early.
 */
package com.garlavo.android.tracking.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

/**
 * scheduled with the specified period.
 */

class QoSTimer {

  private static final String TAG = "QoS_Timer";

  private static final int MSG_TIMER = 1;

  /**
   * pending (init)
   */
  private static final int STATE_PENDING = 0;
  /**
   * running
   */
  private static final int STATE_RUNNING = 1;
  /**
   * pause
   */
  private static final int STATE_PAUSE = 2;
  /**
   * stop
   */
  private static final int STATE_STOP = 3;

  private final TimerHandler mTimerHandler;
  private final EventsListener mListener;
  private int mState = STATE_PENDING;
  private long mPeriod;
  /**
   * Counts ticks delivered to the listener; stop and release do not reset it, so indexes keep
   * rising across restarts.
   */
  private int mIndex = 0;
  /**
   * next time stamp
   */
  private long mNextTime = -1;

  public QoSTimer(EventsListener listener, long period) {
    mListener = listener;
    // Handler() binds to the current thread's Looper, so the timer must be built on a thread that
    // has one, and onInterval runs on that thread.
    mTimerHandler = new TimerHandler();
    scheduleAtFixedRate(period);
  }

  /**
   * it initializes the state of the timer.
   */
  public void initState() {
    mState = STATE_PENDING;
  }

  public void start() {
    start(mPeriod);
  }

  private void start(long period) {
    if (!isEnabled()) {
      return;
    }
    if (mState == STATE_PENDING || mState == STATE_STOP) {
      mState = STATE_RUNNING;
      // Here mNextTime is absolute: the uptime at which the first tick is due.
      mNextTime = SystemClock.uptimeMillis() + mPeriod;
      mTimerHandler.start(period);
      NLTrackerLog.v(TAG, "Timer be started! period: " + mPeriod + " ms");
    } else if (mState == STATE_PAUSE) {
      resume();
    }
  }

  public void pause() {
    if (!isEnabled() || mNextTime <= 0) {
      return;
    }
    mState = STATE_PAUSE;
    // Converts to the time left, and anything under one second becomes 0 so resume fires at once.
    // For example, a tick due at 10,500 paused at 10,000 leaves 500, which is stored as 0.
    mNextTime = mNextTime - SystemClock.uptimeMillis();
    if (mNextTime < 0 || mNextTime < 1000) {
      mNextTime = 0;
    }
    mTimerHandler.stop();
    NLTrackerLog.v(TAG, "Timer pause.");
  }

  public void stop() {
    if (!isEnabled()) {
      return;
    }
    mState = STATE_STOP;
    // -1 makes pause and resume return early until start runs again.
    mNextTime = -1;
    mTimerHandler.stop();
    NLTrackerLog.v(TAG, "Timer stop.");
  }

  public void release() {
    if (!isEnabled()) {
      return;
    }
    mState = STATE_PENDING;
    mNextTime = -1;
    mTimerHandler.stop();
    NLTrackerLog.v(TAG, "Timer destroy.");
  }

  public void scheduleAtFixedRate(final long period) {
    if (period <= 0) {
      NLTrackerLog.e(TAG, "period time is less or equal 0!");
    }
    // Values up to 1000 are read as seconds and values above 1000 as milliseconds. So 5 becomes
    // 5000 ms, 1000 becomes 1,000,000 ms, and 1500 stays 1500 ms. A non-positive period is still
    // stored and leaves the timer disabled.
    mPeriod = period <= 1000 ? period * 1000 : period;
  }

  public boolean isRunning() {
    return isEnabled() && mState == STATE_RUNNING;
  }

  public boolean isPaused() {
    return isEnabled() && mState == STATE_PAUSE;
  }

  public boolean isInCallbackState() {
    return isEnabled() && mState != STATE_PENDING && mState != STATE_STOP;
  }

  private void resume() {
    if (!isEnabled() || mNextTime < 0) {
      return;
    }
    mState = STATE_RUNNING;
    mTimerHandler.start(mNextTime);
    NLTrackerLog.v(TAG,
        "Timer resume ,next timer will be " + mNextTime + " ms later.");
  }

  private boolean isEnabled() {
    return mPeriod > 0;
  }

  public interface EventsListener {

    void onInterval(int index);
  }

  @SuppressLint("HandlerLeak")
  private class TimerHandler extends Handler {

    @Override
    public void handleMessage(final Message msg) {
      // Re-posting before the listener runs keeps the period steady, whatever time onInterval
      // takes.
      sendEmptyMessageDelayed(MSG_TIMER, mPeriod);
      mNextTime = SystemClock.uptimeMillis() + mPeriod;
      if (isInCallbackState()) {
        mListener.onInterval(mIndex++);
      } else {
        NLTrackerLog.v(TAG, "Timer exit.");
      }
    }

    public void start(final long duration) {
      clearMessage();
      sendEmptyMessageDelayed(MSG_TIMER, duration);
    }

    public void stop() {
      clearMessage();
    }

    private void clearMessage() {
      removeMessages(MSG_TIMER);
    }
  }
}
