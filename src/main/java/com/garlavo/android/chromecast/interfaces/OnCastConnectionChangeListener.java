package com.garlavo.android.chromecast.interfaces;

/**
 * Told by NLCastManager when the cast session connects or disconnects.
 */
public interface OnCastConnectionChangeListener {
    void onConnectionChange(boolean isConnected);
}
