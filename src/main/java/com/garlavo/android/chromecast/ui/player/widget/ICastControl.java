package com.garlavo.android.chromecast.ui.player.widget;

import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * A part of the cast controller that CastVideoController finds in its view tree, binds to its
 * UIMediaController and tells of the video to play.
 */
public interface ICastControl {
    void onPlayVideo(NLCastProvider provider);

    void onBindCastController(UIMediaController controller);
}
