package com.garlavo.android.chromecast.ui.player;

/**
 * Told by CastVideoController when it can't control the cast video.
 */
public interface CastControllerListener {

    enum ErrorType {
        NO_CONNECTION,
        DIFFERENT_VIDEO
    }

    void onError(ErrorType errorType);
}
