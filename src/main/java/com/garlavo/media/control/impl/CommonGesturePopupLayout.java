/*
 * A popup that gives feedback during gestures, in two modes. Percentage mode drives a progress
 * bar, and seek mode shows the target and start times. The child views are looked up in
 * onFinishInflate from ids given as layout attributes. A pluggable GestureStrategy sets the
 * checked state of a checkable parent view. Each notifyUiChanged call updates the contents first,
 * then shows the popup at the target only if it is not already showing.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

public class CommonGesturePopupLayout extends CommonPopupLayout {

    /**
     * Child view ids read from layout attributes; -1 when the attribute or the attribute set is
     * missing.
     */
    private int mCheckableParent;
    private int mSeekBarId;
    private int mScrollPositionId;
    private int mCurrentPositionId;

    private VideoController.MediaTimeFormat mMediaTimeFormat;

    /**
     * Resolved in onFinishInflate; each stays null when its id is not found.
     */
    private Checkable mParent;
    private ProgressBar mSeekBar;
    private TextView mScrollPosition;
    private TextView mStartPosition;

    private GestureStrategy mGestureStrategy;

    public CommonGesturePopupLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonGesturePopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after inflation because the children do not exist yet while the constructor runs.
        mSeekBar = (ProgressBar) findViewById(mSeekBarId);
        mScrollPosition = (TextView) findViewById(mScrollPositionId);
        mStartPosition = (TextView) findViewById(mCurrentPositionId);
        mParent = (Checkable) findViewById(mCheckableParent);
    }


    public void setGestureStrategy(GestureStrategy strategy) {
        mGestureStrategy = strategy;
    }

    public void notifyUiChanged(View target, float percentage) {
        setProgress(percentage);
        // The popup is shown once; later calls while it is visible only refresh its contents.
        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(target);
        }
    }

    public void notifyUiChanged(View target, long scrollPosition, long curPosition, boolean isLive) {
        setScrollPosition(scrollPosition, curPosition, isLive);
        if (!isShowingPopup()) {
            setTargetByScreen().showPopup(target);
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        mMediaTimeFormat = new CommonMediaTimeFormat(context);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.M_GesturePopupLayout, 0, 0);
            mCheckableParent = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCheckableParentId, -1);
            mSeekBarId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureSeekBarId, -1);
            mScrollPositionId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureScrollPositionId, -1);
            mCurrentPositionId = typedArray.getResourceId(R.styleable.M_GesturePopupLayout_m_gestureCurrentPositionId, -1);
            typedArray.recycle();

        } else {
            // Without attributes, all ids are -1, so every view lookup in onFinishInflate finds
            // nothing.
            mCheckableParent = mSeekBarId = mScrollPositionId = mCurrentPositionId = -1;
        }
    }

    private void setProgress(float percent) {
        // Without a seek bar, the fraction is only truncated, so 0.5 becomes 0. With a seek bar of
        // max 100, 0.5 becomes 50.
        int progress = (int) percent;

        if (mSeekBar != null) {
            progress = (int) (mSeekBar.getMax() * percent);
            mSeekBar.setProgress(progress);
        }

        if (mGestureStrategy != null) {
            mGestureStrategy.onScrollChanged(mParent, progress);
        }
    }

    private void setScrollPosition(long scrollPosition, long curPosition, boolean isDvr) {
        if (mGestureStrategy != null) {
            mGestureStrategy.onScrollChanged(mParent, scrollPosition, curPosition);
        }

        if (mScrollPosition != null) {
            // In DVR mode the offset is negated and formatted as DVR, and the start label shows 0.
            // For example, a scroll of 30000 is shown as the formatted value of -30000.
            long rollbackPosition = isDvr ? -scrollPosition : scrollPosition;
            mScrollPosition.setText(mMediaTimeFormat.formatPosition(rollbackPosition, isDvr));
        }

        if (mStartPosition != null) {
            long curTime = isDvr ? 0 : curPosition;
            mStartPosition.setText(mMediaTimeFormat.formatPosition(curTime, false));
        }
    }


    /**
     * Decides how scroll updates affect the checked state of the checkable parent view.
     */
    public interface GestureStrategy {

        void onScrollChanged(Checkable parent, int progress);

        void onScrollChanged(Checkable parent, long scrollPosition, long curPosition);
    }


    public static class CommonGestureStrategy implements GestureStrategy {

        public void onScrollChanged(Checkable parent, int progress) {
            // Checked whenever the scaled progress is above 0; a progress of 0 unchecks.
            parent.setChecked(progress > 0);
        }

        public void onScrollChanged(Checkable parent, long scrollPosition, long curPosition) {
            // Checked when the scroll target is at or after the current position, for example a
            // forward seek.
            parent.setChecked(scrollPosition >= curPosition);
        }
    }
}
