/*
 * Shows this view only while the cast player is buffering. Status updates set its visibility from
 * the manager's playback state, and a bound UIMediaController also drives it as a loading
 * indicator. Any progress update hides it.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class CastControllerLoadingView extends CastControllerBaseView {

    public CastControllerLoadingView(Context context) {
        super(context);
    }

    public CastControllerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindCastController(UIMediaController castController) {
        // A null controller skips binding, leaving visibility to the status callback alone.
        if (castController != null)
            castController.bindViewToLoadingIndicator(this);
    }

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        // A null manager counts as not buffering and hides the view.
        if (getCastManager() != null && MediaStatus.PLAYER_STATE_BUFFERING == getCastManager().getPlaybackStatus())
            showView(this);
        else
            hideView(this);
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        super.onProgressUpdated(progressMs, durationMs);
        // Hidden on every tick regardless of state; only the next buffering status shows it again.
        setVisibility(View.GONE);
    }
}
