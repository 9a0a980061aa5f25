/*
 * Base FrameLayout for cast control widgets that follows the cast connection and the current
 * remote media client. Attaching to a window registers for connection changes and for media and
 * progress callbacks, with progress every 1000 ms; detaching undoes both. Connection changes
 * re-register the listeners and show or hide the whole view. onPlayVideo records the provider, so
 * subclasses can ask through isCastingCurrentVideo whether the receiver is playing that content.
 * All listener callbacks are no-ops here for subclasses to override, and the show and hide helpers
 * skip views already in the target state.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.provider.NLCastProvider;

public abstract class CastControllerBaseView extends FrameLayout implements
        ICastControl,
        OnCastConnectionChangeListener,
        RemoteMediaClient.Listener,
        RemoteMediaClient.ProgressListener {

    /**
     * Set by onPlayVideo; while it is null, isCastingCurrentVideo returns false.
     */
    private NLCastProvider mCastProvider;

    public CastControllerBaseView(Context context) {
        super(context);
    }

    public CastControllerBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NLCast.getManager().addConnectionChangeListener(this);
        addRemoteMediaListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getCastManager().removeConnectionChangeListener(this);
        removeRemoteMediaListener();
    }

    private void addRemoteMediaListener() {
        RemoteMediaClient remoteMediaClient = null;
        if (getCastManager() != null) {
            remoteMediaClient = getCastManager().getRemoteMediaClient();
        }
        if (remoteMediaClient != null) {
            // Removing before adding keeps one registration even though this runs on both attach
            // and connect.
            remoteMediaClient.removeListener(this);
            remoteMediaClient.addListener(this);
            remoteMediaClient.removeProgressListener(this);
            remoteMediaClient.addProgressListener(this, 1000);
        }
    }

    private void removeRemoteMediaListener() {
        RemoteMediaClient remoteMediaClient = null;
        if (getCastManager() != null) {
            remoteMediaClient = getCastManager().getRemoteMediaClient();
        }
        if (remoteMediaClient != null) {
            remoteMediaClient.removeListener(this);
            remoteMediaClient.removeProgressListener(this);
        }
    }

    /**
     * Each call goes through the NLCast singleton, so this view never caches the manager.
     */
    public NLCastManager getCastManager() {
        return NLCast.getManager();
    }

    @Override
    public void onConnectionChange(boolean connected) {
        // On connect, listeners go onto the new session's client and the view is shown; on
        // disconnect, they are removed and the view is hidden.
        if (connected) {
            addRemoteMediaListener();
            showView(this);
        } else {
            removeRemoteMediaListener();
            hideView(this);
        }
    }

    @Override
    public void onPlayVideo(NLCastProvider provider) {
        mCastProvider = provider;
    }

    @Override
    public void onBindCastController(UIMediaController mediaController) {
        // Do nothing here.
    }

    @Override
    public void onStatusUpdated() {
        // Do nothing here.
    }

    @Override
    public void onMetadataUpdated() {
        // Do nothing here.
    }

    @Override
    public void onQueueStatusUpdated() {
        // Do nothing here.
    }

    @Override
    public void onPreloadStatusUpdated() {
        // Do nothing here.
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // Do nothing here.
    }

    @Override
    public void onAdBreakStatusUpdated() {
        // Do nothing here.
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        // Do nothing here.
    }

    /**
     * True only when a provider has been set and the manager reports that it is casting that
     * provider's content id.
     */
    protected boolean isCastingCurrentVideo() {
        return getCastManager() != null && mCastProvider != null
                && getCastManager().isCasting(mCastProvider.getContentId());
    }

    /**
     * Looks the id up within this view's own hierarchy; an id not found gives null, which
     * showView(View) ignores.
     */
    protected void showView(@IdRes int viewId) {
        showView(findViewById(viewId));
    }

    protected void showView(View view) {
        // Null views are ignored, and setVisibility is called only when the visibility would
        // actually change.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(@IdRes int viewId) {
        hideView(findViewById(viewId));
    }

    protected void hideView(View view) {
        // Same pattern as showView: null is ignored and a view already GONE is left untouched.
        if (view != null && View.GONE != view.getVisibility()) {
            view.setVisibility(View.GONE);
        }
    }

}
