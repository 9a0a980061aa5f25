/*
 * Base implementation whose play does nothing and which always reports full screen; subclasses
 * override what differs.
 */
package com.garlavo.ahl.library.interfaces;

import com.garlavo.ahl.library.player.AHLPlayerPlaySupport;
import com.garlavo.ahl.library.player.AHLVideoResuest;

public abstract class AHLPlayerPlaySupportImpl implements AHLPlayerPlaySupport {

    @Override
    public void play(AHLVideoResuest videoResuest) {

    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
