package com.garlavo.android.chromecast.interfaces;

/**
 * Told by NLCastManager when the receiver's player state (MediaStatus.PLAYER_STATE_*) changes.
 */
public interface OnCastPlaybackStatusChangeListener {
    void onPlaybackStatusChange(int status);
}
