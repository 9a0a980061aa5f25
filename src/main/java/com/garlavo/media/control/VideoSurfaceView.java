/*
 * A SurfaceView for video that can hand its sizing to a VideoView.VideoMeasure. When scrolling
 * support is on, it asks its parent to recompute the transparent region each time the view tree
 * scrolls. The scroll listener is registered only while the view is attached and has scrolling
 * support. mAttached and mOnScrollChangedListenerAdded track those states, so attach, detach and
 * setSupportScrolling may come in any order without adding or removing the listener twice.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.view.SurfaceView;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

final class VideoSurfaceView extends SurfaceView {

    static final String TAG = "VideoSurfaceView";

    private StringBuffer mStringBuffer;
    private boolean mAttached;
    private boolean mOnScrollChangedListenerAdded;
    private boolean mSupportScrolling;
    private VideoView.VideoMeasure mVideoMeasure;

    /**
     * With mode_support_tv true, the view becomes focusable, also in touch mode, and requests
     * focus right away.
     */
    public VideoSurfaceView(Context context, boolean mode_support_tv) {
        super(context);
        initialize(context, mode_support_tv);
    }

    private void initialize(Context context, boolean mode_support_tv) {
        setFocusable(mode_support_tv);
        setFocusableInTouchMode(mode_support_tv);
        if (mode_support_tv) {
            requestFocus();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSupportScrolling) {
            addOnScrollChangedListener();
        }
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Removed on every detach, even if scrolling support is still on; onAttachedToWindow adds
        // it back on the next attach.
        removeOnScrollChangedListener();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            // setMeasuredDimension must be called from onMeasure. The size is read from the
            // measure object right after it computes it from the same specs.
            setMeasuredDimension(videoMeasure.getMeasuredWidth(),
                    videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size log is built only when logging is enabled, so the buffer is never created
        // otherwise.
        if (MediaLog.isLoggingEnabled()) {
            StringBuffer sb = getStringBuffer();
            sb.append("Surface view size changed: ").append(w).append(" * ").append(h);
            MediaLog.d(TAG, sb);
        }
    }

    void setSupportScrolling(boolean supportScrolling) {
        if (mSupportScrolling != supportScrolling) {
            mSupportScrolling = supportScrolling;
            // While detached, only the flag changes; onAttachedToWindow registers the listener
            // later if the flag is still true.
            if (mAttached) {
                if (supportScrolling) {
                    addOnScrollChangedListener();
                } else {
                    removeOnScrollChangedListener();
                }
            }
        }
    }

    void setVideoMeasure(VideoView.VideoMeasure videoMeasure) {
        this.mVideoMeasure = videoMeasure;
    }

    /**
     * Reuses one buffer and clears it on each call, so text from a previous call is lost once this
     * is called again.
     */
    private StringBuffer getStringBuffer() {
        StringBuffer sb = mStringBuffer;
        if (sb == null) {
            mStringBuffer = sb = new StringBuffer();
        } else {
            sb.setLength(0);
        }
        return sb;
    }

    private final ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // On each scroll in the tree, asks the parent to recompute the transparent
                    // region for this view; nothing happens when there is no parent.
                    if (mAttached && mSupportScrolling) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestTransparentRegion(VideoSurfaceView.this);
                        }
                    }
                }
            };

    private void addOnScrollChangedListener() {
        if (!mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = true;
            getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    private void removeOnScrollChangedListener() {
        if (mOnScrollChangedListenerAdded) {
            mOnScrollChangedListenerAdded = false;
            getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }
}
