package com.garlavo.media.controller.bean;

import com.garlavo.media.core.bean.MediaInformation;

/**
 * The media information of a video request: its URL, typed live (2) or normal (1).
 */
public class BaseVideoInformation extends MediaInformation {

    private final BaseVideoRequest mVideoRequest;

    public BaseVideoInformation(BaseVideoRequest videoRequest) {
        super(videoRequest.getVideoUrl(), videoRequest.isVideoLive() ? 2 : 1);
        mVideoRequest = videoRequest;
    }

    public BaseVideoRequest getVideoRequest() {
        return mVideoRequest;
    }
}
