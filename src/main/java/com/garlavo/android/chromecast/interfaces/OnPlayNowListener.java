package com.garlavo.android.chromecast.interfaces;

/**
 * Asked to play the current item now; true when it handled the request.
 */
public interface OnPlayNowListener {
    boolean onPlay();
}
