/*
 * A frame layout that, when fit-system-UI mode is on, applies system window insets as its own
 * padding and ignores all other padding requests. While attached, it registers with the nearest
 * VideoView at or above it, so that turning off the full-screen system UI clears that padding. It
 * unregisters on detach.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.garlavo.media.control.VideoView;

public class CommonFitSystemWindowsLayout extends FrameLayout {

    /**
     * When true, padding changes only through inset handling and the full-screen callback.
     */
    private boolean mFitSystemUi;

    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new VideoView.FullScreenSystemUiCallbacks() {
        public void onFullScreenSystemUiEnabled() {

        }

        public void onFullScreenSystemUiDisabled() {
            if (mFitSystemUi) {
                // Goes through super because the overridden setPadding drops calls while
                // mFitSystemUi is true.
                CommonFitSystemWindowsLayout.super.setPadding(0, 0, 0, 0);
            }
        }

        public void onFullScreenSystemUiShown() {

        }

        public void onFullScreenSystemUiHidden() {

        }
    };

    public CommonFitSystemWindowsLayout(Context context) {
        super(context);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommonFitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
    }

    public boolean isFitSystemUi() {
        return mFitSystemUi;
    }

    public void setFitSystemUi(boolean fitSystemUi) {
        mFitSystemUi = fitSystemUi;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // While fitting, outside padding requests are dropped so they cannot overwrite the inset
        // padding.
        if (!mFitSystemUi) {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Looks the VideoView up again so the same callbacks object registered on attach is
        // removed.
        VideoView videoView = findAncestralVideoView(this);
        if (videoView != null) {
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (mFitSystemUi) {
            // For example, a top inset of 24 gives this view a top padding of 24. Returning false
            // leaves the insets unconsumed, so dispatch goes on to other views.
            super.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return false;
        } else {
            return super.fitSystemWindows(insets);
        }
    }

    /**
     * Checks the view itself first, then walks up through parents; it returns null once a parent
     * is not a ViewGroup.
     */
    private static VideoView findAncestralVideoView(View child) {
        if (child instanceof VideoView) {
            return (VideoView) child;
        } else {
            ViewParent viewParent = child.getParent();
            return !(viewParent instanceof ViewGroup) ? null : findAncestralVideoView((ViewGroup) viewParent);
        }
    }
}
