package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.garlavo.media.core.widget.VideoView;

/**
 * The video view of the player fragment. While its listener says so (in full screen), it keeps
 * its parents (a view pager) from taking over moves.
 */
public class AHLVideoView extends VideoView {

    public interface OnFullScreenDisableMoveListener {
        boolean onFullScreenInterceptMove();
    }

    private OnFullScreenDisableMoveListener mOnFullScreenDisableMoveListener;

    public AHLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnfullScreenDisableMoveListener(OnFullScreenDisableMoveListener listener) {
        mOnFullScreenDisableMoveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnFullScreenDisableMoveListener != null && mOnFullScreenDisableMoveListener.onFullScreenInterceptMove()) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
