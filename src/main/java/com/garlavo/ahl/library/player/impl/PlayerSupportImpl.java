/*
 * Implements the player supporter contract with no playback behaviour: play, stop, pause, resume
 * and the request setter do nothing, and the request getter returns a new empty request on each
 * call.
 */
package com.garlavo.ahl.library.player.impl;

import com.garlavo.ahl.library.player.AHLPlayerSupporter;
import com.garlavo.ahl.library.player.AHLVideoResuest;

public class PlayerSupportImpl implements AHLPlayerSupporter {
    @Override
    public void playVideo() {

    }

    @Override
    public void setVideoRequest(AHLVideoResuest videoResuest) {

    }

    @Override
    public AHLVideoResuest getVideoRequest() {
        return new AHLVideoResuest();
    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }
}
