/*
 * Cast UI controller for a closed-caption toggle view. It shows the view only when the cast
 * configuration enables the captions preference. On a click it flips the selected state at once,
 * asks the cast manager to switch CC608 captions, and then sets the state from the result
 * callback. Each session connect, session end and media status update re-reads the manager's
 * caption flag through resetClosedCaptionStats, so the view follows the receiver rather than local
 * clicks. When a selection is applied during a live media session, it is also saved as 1 or 0 in
 * shared preferences.
 */
package com.garlavo.android.chromecast.ui.player.controller;

import android.support.annotation.NonNull;
import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.NLCastManager;

public class ClosedCaptionController extends UIController {

    private final View.OnClickListener mListener;

    private final View mClosedCaptionView;
    private final NLCastManager mCastManager;

    public ClosedCaptionController(View closedCaptionView, final NLCastManager castManager) {
        // If the view, the manager or its configuration is missing, all fields stay null and the
        // controller does nothing; later callbacks are skipped by their null checks.
        if (null == closedCaptionView || null == castManager || null == castManager.getCastConfiguration()) {
            mClosedCaptionView = null;
            mCastManager = null;
            mListener = null;
            return;
        }
        closedCaptionView.setVisibility(castManager.getCastConfiguration().isEnableCaptionsPreference()
                ? View.VISIBLE : View.GONE);
        mClosedCaptionView = closedCaptionView;
        mCastManager = castManager;
        mListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The view's selected state is taken as the current value and the new value is its
                // inverse. Example: selected is true, so the view shows false right away; if the
                // request fails, the callback restores true.
                final boolean currentEnable = v.isSelected();
                setClosedCaptionSelected(!currentEnable);
                castManager.setEnableCC608(!currentEnable, new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (null == status || !status.isSuccess()) {
                            setClosedCaptionSelected(currentEnable);
                        } else {
                            setClosedCaptionSelected(!currentEnable);
                        }
                    }
                });
            }
        };
        resetClosedCaptionStats();
    }

    public void setClosedCaptionSelected(boolean selected) {
        if (mClosedCaptionView != null) {
            final RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            // Without a client or media session the view is only disabled; its selected state and
            // the saved preference are left as they were.
            if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                mClosedCaptionView.setEnabled(false);
            } else {
                // The toggle is disabled while an ad plays or the next queue item loads.
                mClosedCaptionView.setEnabled(!remoteMediaClient.isPlayingAd() && !remoteMediaClient.isLoadingNextItem());
                mClosedCaptionView.setSelected(selected);
                mClosedCaptionView.getContext().getSharedPreferences("_garlavo_default_media_configurator_audio", 0)
                        .edit().putInt("_closed_caption", selected ? 1 : 0).apply();
            }
        }
    }

    @Override
    public void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        if (mClosedCaptionView != null) {
            mClosedCaptionView.setOnClickListener(mListener);
        }
        resetClosedCaptionStats();
    }

    @Override
    public void onSessionEnded() {
        if (mClosedCaptionView != null) {
            mClosedCaptionView.setOnClickListener(null);
        }
        resetClosedCaptionStats();
        super.onSessionEnded();
    }

    @Override
    public void onMediaStatusUpdated() {
        super.onMediaStatusUpdated();
        resetClosedCaptionStats();
    }

    /**
     * Reads the caption flag from the cast manager and applies it as the view's selection. It does
     * nothing when the controller was built without a manager.
     */
    public void resetClosedCaptionStats() {
        if (null != mCastManager) {
            final boolean enable = mCastManager.isEnableCC608();
            setClosedCaptionSelected(enable);
        }
    }
}
