/*
 * Starts a thread in its constructor that runs a Looper. Messages go to a callback held only by a
 * WeakReference, so the thread does not keep the callback alive. Once the callback is collected,
 * messages are reported as not handled. getHandler blocks on a latch until the loop thread has
 * created its Handler. quit switches the state and posts a message. The next message handled then
 * stops the Looper, and anything handled after that is ignored.
 */
package com.garlavo.android.common.component;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread implements Handler.Callback {
	private static final int STATE_RUNNING = 1;
	private static final int STATE_QUITTING = 2;
	private static final int STATE_QUITTED = 3;

	/**
	 * The latch is released exactly once, in run, after mLooperHandler is set, so getHandler never
	 * returns the Handler before it exists.
	 */
	private final CountDownLatch mCountDownLatch = new CountDownLatch(1);
	private final WeakReference<Handler.Callback> mWeakReference;
	private Handler mLooperHandler;
	private int mState;

	public LooperThread(Handler.Callback callback) {
		mWeakReference = new WeakReference<Handler.Callback>(callback);
		mState = STATE_RUNNING;
		start();
	}

	public Handler getHandler() {
		boolean interrupted = false;
		while (true) {
			try {
				// Keeps waiting if interrupted; the interrupt is restored afterwards.
				mCountDownLatch.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return mLooperHandler;
	}

	public void quit() {
		// Only the first quit call posts a message; later calls find the state already changed and
		// do nothing.
		if (mState == STATE_RUNNING) {
			mState = STATE_QUITTING;
			// The message's content does not matter here; handleMessage decides what to do from
			// mState alone.
			getHandler().sendEmptyMessage(1);
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		mLooperHandler = new Handler(this);
        mCountDownLatch.countDown();
		Looper.loop();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
        int state = mState;
        switch (state) {
		case STATE_QUITTING:
			mState = STATE_QUITTED;
			// Looper.quit discards messages still queued, so they never reach the callback.
			Looper.myLooper().quit();
			break;
        case STATE_QUITTED:
            break;
		default:
			Handler.Callback handler = mWeakReference.get();
			if (handler == null || !handler.handleMessage(msg)) {
				handled = false;
			}
			break;
		}
		return handled;
	}
}
