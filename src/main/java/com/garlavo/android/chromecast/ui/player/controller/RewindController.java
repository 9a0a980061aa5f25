/*
 * Cast UI controller for a rewind button and an optional live-stream rewind button. Both share one
 * listener that seeks back by a fixed step from the approximate stream position. Listeners are
 * attached on session connect and removed on session end. update runs on connect and on each media
 * status update; it swaps which button is visible for live streams and enables that button unless
 * an ad or next-item load is running. Sending a media request disables both buttons until the next
 * status update.
 */
package com.garlavo.android.chromecast.ui.player.controller;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class RewindController extends UIController {

    private final View.OnClickListener mListener;

    private final View mRewindView;
    private final View mRewindLiveView;

    public RewindController(View rewindView, View rewindLiveView, final long skipStepMs) {
        mRewindView = rewindView;
        mRewindLiveView = rewindLiveView;
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                    return;
                }
                // Example: with a step of 30000 ms at 95000 ms, this seeks to 65000 ms.
                remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() - skipStepMs);
            }
        };
    }

    @Override
    public void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        mRewindView.setOnClickListener(mListener);
        if (null != mRewindLiveView) {
            mRewindLiveView.setOnClickListener(mListener);
        }
        update();
    }

    @Override
    public void onSessionEnded() {
        mRewindView.setOnClickListener(null);
        if (null != mRewindLiveView) {
            mRewindLiveView.setOnClickListener(null);
        }
        super.onSessionEnded();
    }

    @Override
    public void onMediaStatusUpdated() {
        update();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        mRewindView.setEnabled(false);
        if (null != mRewindLiveView) {
            mRewindLiveView.setEnabled(false);
        }
    }

    private void update() {
        final RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Without a session only the regular button is disabled, and visibility is left unchanged.
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            mRewindView.setEnabled(false);
        } else {
            View enabledView = mRewindView;
            // For live streams the live button takes the regular one's place when present;
            // otherwise the regular button stays visible and is the one enabled.
            if (remoteMediaClient.isLiveStream()) {
                if (null != mRewindLiveView) {
                    enabledView = mRewindLiveView;
                    mRewindView.setVisibility(View.GONE);
                    mRewindLiveView.setVisibility(View.VISIBLE);
                } else {
                    mRewindView.setVisibility(View.VISIBLE);
                }
            } else {
                mRewindView.setVisibility(View.VISIBLE);
                if (null != mRewindLiveView) {
                    mRewindLiveView.setVisibility(View.GONE);
                }
            }
            enabledView.setEnabled(!(remoteMediaClient.isPlayingAd() || remoteMediaClient.isLoadingNextItem()));
        }
    }
}
