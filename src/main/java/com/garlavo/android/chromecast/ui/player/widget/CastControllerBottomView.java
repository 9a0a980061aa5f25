/*
 * Bottom cast control bar with position, duration and seek bar views. After inflation it looks up
 * these views. When a media controller is bound, it passes each view it found to that controller
 * to keep updated. Its own visibility follows onStatusUpdated, which onPlayVideo calls right after
 * recording the provider.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.NLCastProvider;

public class CastControllerBottomView extends CastControllerBaseView {

    private TextView mPositionView;
    private TextView mDurationView;
    private SeekBar mSeekBarView;

    public CastControllerBottomView(Context context) {
        super(context);
    }

    public CastControllerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these can be null if the layout lacks the id; binding skips views that are null.
        mPositionView = (TextView) findViewById(R.id.cast_position);
        mDurationView = (TextView) findViewById(R.id.cast_duration);
        mSeekBarView = (SeekBar) findViewById(R.id.cast_seek_bar);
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
            if (mPositionView != null) {
                mediaController.bindTextViewToStreamPosition(mPositionView, true);
            }
            if (mDurationView != null) {
                mediaController.bindTextViewToStreamDuration(mDurationView);
            }
            if (mSeekBarView != null) {
                mediaController.bindSeekBar(mSeekBarView);
            }
        }
    }

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        // Shown only when this provider's content is being cast, the player is not idle and
        // playback is past position 0. For example, a stream just loaded at 0 ms stays hidden.
        if (isCastingCurrentVideo() && MediaStatus.PLAYER_STATE_IDLE != getCastManager().getPlaybackStatus()
                && getCastManager().getRemoteMediaClient().getApproximateStreamPosition() > 0) {
            showView(this);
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
