/*
 * Cast UI controller for a forward-skip button and an optional jump-to-live button, which share
 * one click listener that tells them apart by identity. Listeners are attached on session connect
 * and removed on session end. update runs on connect and on each media status update. For live
 * streams it shows the live button in place of forward when one exists, and it enables the visible
 * button unless an ad or next-item load is in progress. Sending a media request disables both
 * buttons until the next status update.
 */
package com.garlavo.android.chromecast.ui.player.controller;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class ForwardController extends UIController {
    private final View mForwardView;
    private final View mToLiveView;
    private final View.OnClickListener mListener;

    /**
     * forwardView is used without null checks, so it must be non-null; toLiveView is optional.
     */
    public ForwardController(View forwardView, View toLiveView, final long skipStepMs) {
        mForwardView = forwardView;
        mToLiveView = toLiveView;
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                    return;
                }
                if (view == mForwardView) {
                    // Skips ahead from the approximate current position; with a 30000 ms step at
                    // 95000 ms this seeks to 125000 ms.
                    remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() + skipStepMs);
                }
                if (view == mToLiveView) {
                    remoteMediaClient.seek(9223372036854775L);
                }
            }
        };
    }

    @Override
    public void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        mForwardView.setOnClickListener(this.mListener);
        if (mToLiveView != null) {
            mToLiveView.setOnClickListener(this.mListener);
        }
        update();
    }

    @Override
    public void onSessionEnded() {
        mForwardView.setOnClickListener(null);
        if (mToLiveView != null) {
            mToLiveView.setOnClickListener(null);
        }
        super.onSessionEnded();
    }

    @Override
    public void onMediaStatusUpdated() {
        update();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // Both buttons stay disabled while a request is in flight; the next status update
        // re-enables only the visible one through update.
        mForwardView.setEnabled(false);
        if (mToLiveView != null) {
            mToLiveView.setEnabled(false);
        }
    }

    private void update() {
        RemoteMediaClient remoteMediaClient = this.getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            // Forward is the default target; for a live stream without a live button, forward
            // stays visible and is the one enabled.
            View enabledView = mForwardView;
            if (remoteMediaClient.isLiveStream()) {
                if (mToLiveView != null) {
                    enabledView = mToLiveView;
                    mForwardView.setVisibility(View.GONE);
                    mToLiveView.setVisibility(View.VISIBLE);
                } else {
                    mForwardView.setVisibility(View.VISIBLE);
                }
            } else {
                mForwardView.setVisibility(View.VISIBLE);
                if (mToLiveView != null) {
                    mToLiveView.setVisibility(View.GONE);
                }
            }
            enabledView.setEnabled(!remoteMediaClient.isPlayingAd() && !remoteMediaClient.isLoadingNextItem());
        } else {
            mForwardView.setEnabled(false);
        }
    }

}
