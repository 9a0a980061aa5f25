/*
 * Center cast control panel with a normal and a collapsed layout, a play/pause button for each,
 * and rewind, forward, live and closed-caption views. When a media controller is bound, it
 * attaches play/pause toggles to both buttons and creates Rewind, Forward and ClosedCaption
 * controllers with a 30000 ms skip step; each is bound only if its view exists. setCollapsed
 * switches which container is visible. onStatusUpdated shows the panel only while this content is
 * casting past position 0, and hides the collapsed play button during buffering.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.ui.player.controller.ClosedCaptionController;
import com.garlavo.android.chromecast.ui.player.controller.ForwardController;
import com.garlavo.android.chromecast.ui.player.controller.RewindController;

public class CastControllerCenterView extends CastControllerBaseView {

    private ViewGroup mContainerNormal;
    private ViewGroup mContainerCollapsed;

    private ImageView mPlayPauseBtn;
    private ImageView mPlayPauseCollapsedBtn;

    private View mRewindView;
    private View mRewindLiveView;
    private View mForwardView;
    private View mToLiveView;
    private View mClosedCaptionView;

    private UIMediaController mMediaController;

    /**
     * Starts as collapsed, but the containers keep their layout visibility until setCollapsed
     * calls bindPlayPauseButton.
     */
    private boolean isCollapsed = true;

    public CastControllerCenterView(Context context) {
        super(context);
    }

    public CastControllerCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerCenterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainerNormal = (ViewGroup) findViewById(R.id.cast_controller_center_container);
        mContainerCollapsed = (ViewGroup) findViewById(R.id.cast_controller_center_collapsed_container);
        mPlayPauseBtn = (ImageView) findViewById(R.id.cast_play);
        mPlayPauseCollapsedBtn = (ImageView) findViewById(R.id.cast_play_collapsed);

        mRewindView = findViewById(R.id.cast_rewind);
        // The live-stream views may be absent; the rewind and forward controllers accept null for
        // them.
        mRewindLiveView = findViewById(R.id.cast_rewind_live);
        mForwardView = findViewById(R.id.cast_forward);
        mToLiveView = findViewById(R.id.cast_to_live);
        mClosedCaptionView = findViewById(R.id.cast_closed_caption);
    }

    /**
     * Stores the flag and applies the container visibility right away.
     */
    public void setCollapsed(boolean flag) {
        this.isCollapsed = flag;
        bindPlayPauseButton();
    }

    protected void bindPlayPauseButton() {
        if (this.isCollapsed) {
            hideView(mContainerNormal);
            showView(mContainerCollapsed);
        } else {
            hideView(mContainerCollapsed);
            showView(mContainerNormal);
        }
    }

    @Override
    public void onPlayVideo(NLCastProvider provider) {
        super.onPlayVideo(provider);
        onStatusUpdated();
    }

    @Override
    public void onBindCastController(UIMediaController mediaController) {
        super.onBindCastController(mediaController);
        if (mediaController != null) {
            mMediaController = mediaController;
            if (mPlayPauseCollapsedBtn != null) {
                // Both play/pause buttons are bound with the same drawables and options, so either
                // container shows the same toggle.
                mMediaController.bindImageViewToPlayPauseToggle(
                        mPlayPauseCollapsedBtn,
                        getResources().getDrawable(R.drawable.cast_play_resume_state),
                        getResources().getDrawable(R.drawable.cast_play_pause_state),
                        null, null, false);
            }
            if (mPlayPauseBtn != null) {
                mMediaController.bindImageViewToPlayPauseToggle(
                        mPlayPauseBtn,
                        getResources().getDrawable(R.drawable.cast_play_resume_state),
                        getResources().getDrawable(R.drawable.cast_play_pause_state),
                        null, null, false);
            }
            if (mRewindView != null) {
                // The rewind and forward controllers also receive the live-variant views, and
                // their controllers attach listeners to those views; the live views get no binding
                // of their own.
                mediaController.bindViewToUIController(
                        mRewindView,
                        new RewindController(mRewindView, mRewindLiveView, 30000L));
            }
            if (mForwardView != null) {
                mediaController.bindViewToUIController(
                        mForwardView,
                        new ForwardController(mForwardView, mToLiveView, 30000L));
            }
            if (mClosedCaptionView != null) {
                // getCastManager may return null here; the controller then sets up with null
                // fields and does nothing.
                mediaController.bindViewToUIController(mClosedCaptionView,
                        new ClosedCaptionController(mClosedCaptionView, getCastManager()));
            }
        }
    }

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        // Defaults to UNKNOWN, so a missing manager fails the visibility check below.
        int status = MediaStatus.PLAYER_STATE_UNKNOWN;
        NLCastManager castManager = getCastManager();
        if (castManager != null) {
            status = castManager.getPlaybackStatus();
        }
        // Requires a content match, a status that is neither idle nor unknown, a client, and a
        // position above 0 ms. For example, PLAYING at 0 ms still hides the panel.
        if (isCastingCurrentVideo() && MediaStatus.PLAYER_STATE_IDLE != status
                && status != MediaStatus.PLAYER_STATE_UNKNOWN && castManager.getRemoteMediaClient() != null
                && castManager.getRemoteMediaClient().getApproximateStreamPosition() > 0) {
            showView(this);
            // During buffering the collapsed play button is hidden; it comes back only on a later
            // non-buffering update while the panel is collapsed.
            if (MediaStatus.PLAYER_STATE_BUFFERING == status) {
                hideView(mPlayPauseCollapsedBtn);
            } else if (this.isCollapsed) {
                showView(mPlayPauseCollapsedBtn);
            }
        } else {
            hideView(this);
        }
    }

    /**
     * Passes straight to the base class, which does nothing with progress.
     */
    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        super.onProgressUpdated(progressMs, durationMs);
    }
}
