package com.garlavo.android.tracking.core.param.media;

/**
 * The media parameters of a game.
 */
public class NLTrackingMediaGameParams extends NLTrackingMediaParams {

    public NLTrackingMediaGameParams setIsGame(boolean isGame) {
        put("_isGame", isGame);
        return this;
    }
}
