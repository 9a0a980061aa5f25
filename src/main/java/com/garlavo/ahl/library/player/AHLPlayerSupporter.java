/*
 * Contract for a player that is handed an AHLVideoResuest and drives pause, resume, play and stop
 * of that request.
 */
package com.garlavo.ahl.library.player;

public interface AHLPlayerSupporter {
    void pauseVideo();
    void resumeVideo();
    void playVideo();
    void stopVideo();
    void setVideoRequest(AHLVideoResuest videoRequest);
    AHLVideoResuest getVideoRequest();
}
