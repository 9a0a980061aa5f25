package com.garlavo.android.chromecast.interfaces;

/**
 * The choices of the queue popup menu; each returns true when it handled the choice.
 */
public interface OnPopupMenuListener {
    boolean onPlay();

    boolean onAddToQueueClicked();

    boolean onPlayNextClicked();
}
