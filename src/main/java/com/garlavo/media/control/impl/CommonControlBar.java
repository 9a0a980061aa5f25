/*
 * A row of controls whose visibility is the product of two flags, supported and shown; show, hide
 * and setSupported each recompute it and touch the view only on a change.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.media.control.VideoController;

/**
 * A row of controls the controller shows and hides together. An unsupported bar stays hidden.
 */
public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {

    private static final long ANIMATION_DURATION = 200L;

    private boolean mSupported = true;

    /**
     * Remembers the last show or hide, so turning support back on restores it.
     */
    private boolean mShown = true;

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSupported(boolean supported) {
        mSupported = supported;
        updateVisibility(false);
    }

    @Override
    public void show(boolean animate) {
        mShown = true;
        updateVisibility(animate);
    }

    @Override
    public void hide(boolean animate) {
        mShown = false;
        updateVisibility(animate);
    }

    private void updateVisibility(boolean animate) {
        final int visibility = mSupported && mShown ? View.VISIBLE : View.GONE;
        // Repeated calls with an unchanged result do nothing, so a second show does not restart
        // the fade.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (animate) {
                // When becoming visible with animation, the bar starts transparent and fades in
                // over 200 ms.
                setAlpha(visibility == View.VISIBLE ? 0f : 1f);
                animate().alpha(1f).setDuration(ANIMATION_DURATION);
            }
        }
    }
}
