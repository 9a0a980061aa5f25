/*
 * Contract for a host that plays an AHLVideoResuest and reports whether it is full screen.
 */
package com.garlavo.ahl.library.player;

public interface AHLPlayerPlaySupport {
    boolean isFullScreen();
    void play(AHLVideoResuest videoRequest);
    AHLVideoResuest getVideoRequest();
}
