package com.garlavo.media.controller.util;

import com.garlavo.media.controller.bean.BaseVideoInformation;
import com.garlavo.media.controller.bean.BaseVideoRequest;
import com.garlavo.media.core.widget.VideoView;

public class BaseVideoUtil {

    /**
     * Opens the request's stream, live or not as the request says; the controller reads the
     * request back from the media information.
     */
    public static void openVideo(VideoView videoView, BaseVideoRequest request) {
        videoView.openVideo(new BaseVideoInformation(request));
    }
}
