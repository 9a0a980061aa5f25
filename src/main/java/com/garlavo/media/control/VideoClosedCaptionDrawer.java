package com.garlavo.media.control;

import android.content.Context;

import com.garlavo.media.core.ClosedCaptionRender;

import garlavo.playcontrol.CCRenderView;

/**
 * Draws the closed captions the player renders, in the same box as the video surface.
 */
public class VideoClosedCaptionDrawer extends CCRenderView implements ClosedCaptionRender {

    private final CCConfigurator mConfigurator = new CCConfigurator();

    private VideoView.VideoMeasure mVideoMeasure;

    public VideoClosedCaptionDrawer(Context context) {
        super(context);
    }

    public ClosedCaptionRender getRender() {
        return this;
    }

    void setVideoMeasure(VideoView.VideoMeasure videoMeasure) {
        mVideoMeasure = videoMeasure;
    }

    public CCConfigurator getConfiguration() {
        return mConfigurator;
    }

    /**
     * Same size as the video surface when a measure is shared; the surface measures first, so the
     * cached size is current.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final VideoView.VideoMeasure videoMeasure = mVideoMeasure;
        if (videoMeasure != null) {
            videoMeasure.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(videoMeasure.getMeasuredWidth(), videoMeasure.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The caption settings of a video view.
     */
    public static final class CCConfigurator {
        CCConfigurator() {
        }
    }
}
