package com.garlavo.ahl.library.interfaces;

/**
 * Implemented by hosts that switch full-screen mode and react when video stops.
 */
public interface FullScreenSupport {

    void setFullScreen(boolean isFull);

    void onVideoStop();
}
