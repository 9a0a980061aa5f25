/*
 * Turns a bound VideoView's prepared, completion and error callbacks into VIDEO_STATE values for
 * one listener. After prepare, a main-thread runnable polls position and duration every second; a
 * completion without looping, an error, a release or unbinding the view stops it.
 */
package com.garlavo.media.controller.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.garlavo.media.core.widget.VideoView;
import com.garlavo.media.core.widget.controller.AbstractVideoControllerView;

/**
 * A bare controller that reports the state of the bound video to one listener, and its progress
 * once a second while it plays.
 */
public class BaseVideoController extends AbstractVideoControllerView {

    public enum VIDEO_STATE {
        STATE_PREPARED, STATE_COMPLETION, STATE_ERROR
    }

    public interface OnVideoStateChanged {
        void onVideoStateChanged(VIDEO_STATE state);

        /**
         * percent is -1 while the duration is unknown; times are in seconds.
         */
        void onVideoUpdated(int percent, int currentPosSecs, int durationSecs);
    }

    private static final long UPDATE_MS = 1000;

    /**
     * Bound to the main looper, so the progress updates run on the UI thread whichever thread
     * starts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVideoStateChanged mListener;
    private VideoView mVideoView;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            if (mVideoView != null && mListener != null) {
                final int duration = mVideoView.getDuration();
                final int position = mVideoView.getCurrentPosition();
                // The percent uses long math because position times 100 overflows int past about
                // 21,474,836 ms; e.g. position 30,000 of duration 120,000 gives 25 percent, 30 s
                // and 120 s, with seconds truncated.
                mListener.onVideoUpdated(duration > 0 ? (int) (position * 100L / duration) : -1, position / 1000,
                        duration / 1000);
                // Reschedules itself only while both view and listener are set; once either is
                // null the loop ends and only onPrepared starts it again.
                mHandler.postDelayed(this, UPDATE_MS);
            }
        }
    };

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVideoStateChangedListener(OnVideoStateChanged listener) {
        mListener = listener;
    }

    @Override
    public void onBindVideoView(VideoView view) {
        mVideoView = view;
        if (view == null) {
            mHandler.removeCallbacks(mUpdate);
        }
    }

    @Override
    public void onPrepared() {
        notifyState(VIDEO_STATE.STATE_PREPARED);
        // Removing before posting keeps a single pending update even when onPrepared arrives
        // twice.
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
    }

    @Override
    public void onCompletion(boolean isLooping) {
        // A looping video keeps its progress updates running across each completion.
        if (!isLooping) {
            mHandler.removeCallbacks(mUpdate);
        }
        notifyState(VIDEO_STATE.STATE_COMPLETION);
    }

    @Override
    public boolean onError(int what, int extra) {
        mHandler.removeCallbacks(mUpdate);
        notifyState(VIDEO_STATE.STATE_ERROR);
        // Returning true tells the caller the error was handled here.
        return true;
    }

    @Override
    public void onRelease() {
        mHandler.removeCallbacks(mUpdate);
    }

    private void notifyState(VIDEO_STATE state) {
        if (mListener != null) {
            mListener.onVideoStateChanged(state);
        }
    }
}
