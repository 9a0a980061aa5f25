/*
 * Adapts any publish-point source to the player by storing it at construction and overriding only
 * the request lookup. Each call to that lookup builds a new video request from the stored source
 * through VideoUtil.
 */
package com.garlavo.ahl.library.player.impl;

import com.garlavo.ahl.library.interfaces.AHLPlayerPlaySupportImpl;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.ahl.library.player.VideoUtil;

public class PlayerSupporterSports<T extends PublishPointSupport> extends AHLPlayerPlaySupportImpl {
    private T sport;

    public PlayerSupporterSports(T sport) {
        this.sport = sport;
    }

    @Override
    public AHLVideoResuest getVideoRequest() {
        return VideoUtil.buildVideoRequest(sport);
    }
}
