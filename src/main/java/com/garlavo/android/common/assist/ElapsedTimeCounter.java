/*
 * Adds up wall time across repeated beginCount/commitCount pairs, measured in
 * SystemClock.uptimeMillis, which does not count deep sleep. It reports the count, the total and
 * the integer average.
 */
package com.garlavo.android.common.assist;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedTimeCounter {

	private static final String TAG = "ElapsedTimeCounter";

	private int mCount;

	private long mTotalTime;

	private long mBeginTime;

	public ElapsedTimeCounter() {
		clean();
	}

	@Override
	public String toString() {
		int count = mCount;
		StringBuilder sb = new StringBuilder();
		sb.append("count[").append(count);
		sb.append("], total[").append(mTotalTime);
		// Integer division: 3 samples totalling 100 ms give an average of 33. With no samples the
		// average is 0, which avoids dividing by zero.
		sb.append("], average[").append(count > 0 ? mTotalTime / count : 0L);
		sb.append("]");
		return sb.toString();
	}

	public void log() {
		Log.d(TAG, toString());
	}

	public void clean() {
		mCount = 0;
		mTotalTime = 0L;
		mBeginTime = -1L;
	}

	public void beginCount() {
		mBeginTime = time();
	}

	/**
	 * A commit with no begin since the last commit is ignored. Calling begin twice keeps only the
	 * later start time.
	 */
	public void commitCount() {
		if (mBeginTime >= 0L) {
			mCount++;
			mTotalTime += time() - mBeginTime;
			mBeginTime = -1L;
		}
	}

	private static long time() {
		return SystemClock.uptimeMillis();
	}

}
