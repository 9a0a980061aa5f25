package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.control.VideoView;

/**
 * The video view of the common controls. It can be told the full screen state it takes whenever
 * it is attached to a window.
 */
public class CommonVideoView extends VideoView {

    private Boolean mInitializeFullScreen;

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitializeFullScreen(boolean fullScreen) {
        mInitializeFullScreen = fullScreen;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mInitializeFullScreen != null) {
            setFullScreen(mInitializeFullScreen);
        }
    }
}
