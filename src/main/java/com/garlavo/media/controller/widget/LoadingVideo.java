/*
 * A TextView that animates a loading indicator by redrawing its text as a prefix followed by a row
 * of pattern strings padded with spaces, where the row grows by one each frame and wraps from the
 * maximum count back to the minimum. The inner holder is a Runnable that posts itself on the
 * view's message queue with a delay. It keeps the status the caller asked for apart from the
 * status of the running chain, so hiding the view cancels pending frames while showing it again
 * resumes them if loading was still requested. The configuration supplies the prefix, pattern,
 * counts and logging flag.
 */
package com.garlavo.media.controller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class LoadingVideo extends TextView implements ILoadingVideo {
	
	private static final String TAG = "VideoLoadingView";

    private VideoLoadingHolder mLoadingHolder;
    /**
     * Number of pattern strings drawn in the next frame; it cycles between the configuration's
     * minimum and maximum and is reset to the minimum when a configuration is set.
     */
    private int mCurrPointCount;
    private ILoadingVideo.Configuration mConfiguration;
    /**
     * Reused for every frame and emptied after each setText, so run() takes an empty builder as
     * the signal to write the prefix first.
     */
    private StringBuilder mStringBuilder;

    public LoadingVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        // The holder is null until here, which is why onVisibilityChanged checks it before use.
        mLoadingHolder = new VideoLoadingHolder();
    }
    
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logger("onVisibilityChanged " + visibility);
        if (mLoadingHolder != null) {
            if (visibility == View.VISIBLE) {
                if (mLoadingHolder.getTargetStatus() == VideoLoadingHolder.STATUS_LOADING) {
                    // Restarts only if loading was requested and not stopped, reusing the last
                    // delay that was given.
                    mLoadingHolder.start(mLoadingHolder.getDelay());
                }
            } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                // stop(false) cancels the pending frame but keeps the target status, so making the
                // view visible again resumes the animation.
                mLoadingHolder.stop(false);
            }
        }
    }

    public void startLoading() {
        startLoading(750);
    }

    @Override
    public void startLoading(int delay) {
        // Delays under 100 fall back to 750, so startLoading(50) ticks every 750 ms.
        if (delay < 100) {
            delay = 750;
        }
        mLoadingHolder.start(delay);
    }
    
    @Override
    public void stopLoading() {
        if (mLoadingHolder != null) {
            // stop(true) marks both statuses STOP, so later visibility changes will not restart
            // the animation.
            mLoadingHolder.stop(true);
        }
    }
    
    @Override
    public void setVisibile(boolean visibile) {
        setVisibility(visibile ? View.VISIBLE : View.GONE);
        
    }
    
    @Override
    public void setVideoLoadingConfiguration(ILoadingVideo.Configuration configuration) {
        mConfiguration = configuration;
        // Expects a non-null configuration, since its minimum count is read at once.
        mCurrPointCount = mConfiguration.getMinPointCount();
    }
    
    private void initialize() {
        mCurrPointCount = 1;
        mConfiguration = new ILoadingVideo.Configuration();
        mStringBuilder = new StringBuilder();
    }
    
    private void logger(String logMessage) {
        if (mConfiguration != null && mConfiguration.isPrintLog()) {
            Log.i(TAG, logMessage);
        }
    }
    

    private class VideoLoadingHolder implements Runnable {
        
        private static final int STATUS_UNKNOWN = 0;
        private static final int STATUS_LOADING = 1;
        private static final int STATUS_STOP = 2;
        
        private long mDelay;
        /**
         * Target status records what the caller asked for; current status decides whether run()
         * keeps reposting itself.
         */
        private int mTargetStatus = STATUS_UNKNOWN;
        private int mCurrentStatus = STATUS_UNKNOWN;
        
        public VideoLoadingHolder() {
            
        }
        
        public void start(long delay) {
            mTargetStatus = STATUS_LOADING;
            mDelay = delay;
            // When the view is not shown, only the request is recorded and onVisibilityChanged
            // starts the chain later; removing callbacks before posting keeps a single chain.
            if (isShown()) {
                mCurrentStatus = STATUS_LOADING;
                LoadingVideo.this.removeCallbacks(this);
                LoadingVideo.this.postDelayed(this, delay);
            }
        }
        
        public void stop(boolean isSetStatus) {
            if (isSetStatus) {
                mCurrentStatus = STATUS_STOP;
                mTargetStatus = STATUS_STOP;
            }
            LoadingVideo.this.removeCallbacks(this);
        }
        
        public long getDelay() {
            return mDelay;
        }
        
        public int getTargetStatus() {
            return mTargetStatus;
        }
        
        @Override
        public void run() {
            // A frame already queued when stop(true) ran draws nothing.
            if (mTargetStatus == STATUS_STOP) {
                return;
            }
            
            int maxPC = mConfiguration.getMaxPointCount();
            int minPC = mConfiguration.getMinPointCount();
            if (mStringBuilder.length() == 0) {
                mStringBuilder.append(mConfiguration.getStringPrefix());
            }
            
            // With prefix "Loading", pattern ".", max 3 and count 2, this yields "Loading.. "; the
            // next frame gives "Loading..." and the count becomes 4, which exceeds 3 and wraps to
            // the minimum.
            for (int i = 0; i < maxPC; i++) {
                if (i < mCurrPointCount) {
                    mStringBuilder.append(mConfiguration.getStringPattern());
                } else {
                    mStringBuilder.append(" ");
                }
            }
            LoadingVideo.this.setText(mStringBuilder.toString());
            mStringBuilder.setLength(0);
            mCurrPointCount++;
            if (mCurrPointCount > maxPC) {
                mCurrPointCount = minPC;
            }
            
            // The chain ends once the view is hidden or loading has stopped; start() begins a new
            // one.
            if (mCurrentStatus == STATUS_LOADING && LoadingVideo.this.isShown()) {
                LoadingVideo.this.postDelayed(this, mDelay);
            }
        }
    }
}
