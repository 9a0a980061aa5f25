/*
 * Callback interface with one no-argument method that signals completion.
 */
package com.garlavo.android.chromecast.ui.player.listener;

public interface OnCastCompletionListener {

    void onCompletion();

}
