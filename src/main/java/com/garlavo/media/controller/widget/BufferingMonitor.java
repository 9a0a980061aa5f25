package com.garlavo.media.controller.widget;

import android.os.SystemClock;
import android.util.Log;

/**
 * Detects stalls of a playing, non-live video from its position, checked at a steady interval: a
 * position that stays put for STALL_MS while playing starts buffering (state 1); the position
 * moving again, or a pause, ends it (state 2, with the stall's length in milliseconds).
 */
public class BufferingMonitor {

    public interface BufferingState {
        /**
         * state 1: buffering started; state 2: buffering ended, params[0] its length in ms.
         */
        void onBuffering(int state, long... params);
    }

    public static final int STATE_START = 1;
    public static final int STATE_END = 2;

    private static final String TAG = "BufferingMonitor";

    /** How long the position must stand still before it counts as a stall. */
    static final long STALL_MS = 1000;

    private final boolean mLog;
    private BufferingState mListener;
    private boolean mPaused;
    private boolean mBuffering;
    private int mLastPosition = -1;
    private long mLastMovedAt;

    public BufferingMonitor(boolean log) {
        mLog = log;
    }

    public void setOnBufferingStateListener(BufferingState listener) {
        mListener = listener;
    }

    public void onVideoPause() {
        mPaused = true;
        if (mBuffering) {
            end();
        }
    }

    public void onVideoResume() {
        mPaused = false;
        mLastPosition = -1;
    }

    public void onVideoRelease() {
        mPaused = false;
        mBuffering = false;
        mLastPosition = -1;
    }

    public void checkBuffering(int position) {
        if (mPaused) {
            return;
        }
        final long now = SystemClock.uptimeMillis();
        if (position != mLastPosition) {
            mLastPosition = position;
            if (mBuffering) {
                end();
            }
            mLastMovedAt = now;
        } else if (!mBuffering && now - mLastMovedAt >= STALL_MS) {
            mBuffering = true;
            if (mLog) {
                Log.d(TAG, "stalled at " + position);
            }
            if (mListener != null) {
                mListener.onBuffering(STATE_START);
            }
        }
    }

    private void end() {
        mBuffering = false;
        final long length = SystemClock.uptimeMillis() - mLastMovedAt;
        if (mLog) {
            Log.d(TAG, "stall ended after " + length + " ms");
        }
        if (mListener != null) {
            mListener.onBuffering(STATE_END, length);
        }
    }
}
