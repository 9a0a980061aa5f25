package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A layout shown as a popup over a target view, either below the target or in the middle of the
 * screen. It goes away on its own a moment after it was last shown.
 */
public class CommonPopupLayout extends FrameLayout {

    private static final long DISMISS_DELAY = 1500L;

    private PopupWindow mPopupWindow;

    private boolean mTargetByScreen;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
    };

    public CommonPopupLayout(Context context) {
        super(context);
    }

    public CommonPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowingPopup() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * The next popup is placed in the middle of the target's screen.
     */
    public CommonPopupLayout setTargetByScreen() {
        mTargetByScreen = true;
        return this;
    }

    public void showPopup(View target) {
        if (mPopupWindow == null) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!mPopupWindow.isShowing()) {
            if (mTargetByScreen) {
                mPopupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);
            } else {
                mPopupWindow.showAsDropDown(target);
            }
        }
        removeCallbacks(mDismissRunnable);
        postDelayed(mDismissRunnable, DISMISS_DELAY);
    }
}
