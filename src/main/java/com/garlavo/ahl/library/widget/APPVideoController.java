/*
 * Video controller that forwards playback events to up to three optional listeners (player, view
 * and ad), drives a top-bar flag, and manages whether the bound VideoView goes full screen on
 * landscape. That setting is off on bind, turned on at each open unless alwaysFullscreen is set,
 * and off again on release. Error and completion events go only to the player listener, not to the
 * base class.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.android.chromecast.nlplayer.NLCastCommonVideoController;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

import java.util.List;

public class APPVideoController extends NLCastCommonVideoController {

    /**
     * Receives pause and resume from togglePauseResume plus the preparing, prepared, error and
     * completion events; when null, nobody is told.
     */
    public interface PlayerCallback {

        public void resumeMedia();

        public void pauseMedia();

        public void onPreparing(MediaRequest mediaRequest);

        /**
         * 开始播放时回调
         */
        public void onPrepared();

        public void onCompletion();

        /**
         * 播放出错时回调
         *
         * @param errorText 错误提示文字
         */
        public void onError(CharSequence errorText);
    }

    public interface ViewPlayerCallback {
        void onViewPrepared();
    }

    public interface OnAdPlayCallback {
        void onAdStart();

        void onAdStop();
    }

    /**
     * Registered once for the class and set from mNHL in onUpdateFlags.
     */
    private static final int FLAG_NHL = FLAGS.next("nhl");

    private PlayerCallback mPlayerCallback;
    private ViewPlayerCallback mViewPlayerCallback;
    private OnAdPlayCallback mAdPlayCallback;
    /**
     * True by default, so the flag stays set until setShowTopBar(false) is called.
     */
    private boolean mNHL = true;

    public APPVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public APPVideoController(Context context) {
        super(context);
    }


    /**
     * 是否显示控制器顶部的标题
     */
    public void setShowTopBar(boolean showTopBar) {
        // The value reaches the flags only in onUpdateFlags; refreshComponents is called right
        // after storing it.
        mNHL = showTopBar;
        refreshComponents();
    }

    @Override
    protected void onUpdateFlags() {
        super.onUpdateFlags();

        setFlags(FLAG_NHL, mNHL);
    }

    @Override
    protected void onBindVideoView(VideoView view) {
        super.onBindVideoView(view);
        // Keeps landscape full screen off until media is opened.
        view.setFullScreenOnLandscape(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private Typeface mTypeface;

    public void setTypeFace(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * When true, onOpen leaves landscape full screen off; it must be set before media is opened to
     * take effect.
     */
    private boolean alwaysFullscreen;

    @Override
    protected void onOpen(MediaRequest request) {
        super.onOpen(request);
        if (getVideoView() != null && !alwaysFullscreen) {
            getVideoView().setFullScreenOnLandscape(true);
        }
    }

    public void setAlwaysFullscreen(boolean alwaysFullscreen) {
        this.alwaysFullscreen = alwaysFullscreen;
    }

    @Override
    public void togglePauseResume() {
        // Chooses the action from isPlaying, and tells the listener only after pausing or resuming
        // locally.
        if (isPlaying()) {
            pauseMedia();
            if (mPlayerCallback != null) {
                mPlayerCallback.pauseMedia();
            }
        } else {
            resumeMedia();
            if (mPlayerCallback != null) {
                mPlayerCallback.resumeMedia();
            }
        }
    }

    @Override
    protected void onRelease(boolean reset) {
        super.onRelease(reset);
        // Turns landscape full screen off so rotating after release does not switch to full
        // screen.
        if (getVideoView() != null) {
            getVideoView().setFullScreenOnLandscape(false);
        }
    }

    @Override
    public void onError(CharSequence message) {
        // super is not called, so the error goes only to the player listener and is dropped when
        // none is set.
        if (mPlayerCallback != null) {
            mPlayerCallback.onError(message);
        }
    }

    @Override
    public void onFullScreenChanged(boolean full) {
        super.onFullScreenChanged(full);
    }


    @Override
    protected void onPrepared() {
        super.onPrepared();
        setControllerState(View.GONE);
        if (mPlayerCallback != null) {
            mPlayerCallback.onPrepared();
        }
        if (mViewPlayerCallback != null) {
            mViewPlayerCallback.onViewPrepared();
        }
    }

    @Override
    public void onCompletion() {
        // Like onError, completion skips super and only reaches the player listener.
        if (mPlayerCallback != null) {
            mPlayerCallback.onCompletion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPreparing(MediaRequest mediaRequest) {
        super.onPreparing(mediaRequest);
        // Resets the message text to the default play error before each open, so text from an
        // earlier error does not remain.
        initErrorText();
        if (mPlayerCallback != null) {
            mPlayerCallback.onPreparing(mediaRequest);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onReset(boolean reset) {
        super.onReset(reset);
    }

    /**
     * Ad events run the base handling first, then notify the ad listener.
     */
    @Override
    public void onAdvertisementStop() {
        super.onAdvertisementStop();
        if (mAdPlayCallback != null) {
            mAdPlayCallback.onAdStop();
        }
    }

    @Override
    protected void onAdvertisementStart() {
        super.onAdvertisementStart();
        if (mAdPlayCallback != null) {
            mAdPlayCallback.onAdStart();
        }
    }

    /**
     * Hides each control bar the base class returns; a null or empty list does nothing.
     */
    public void hideAllBars() {
        List<ControlBar> bars = getControlBars();
        if (bars != null && bars.size() > 0) {
            for (ControlBar bar : bars) {
                bar.hide(false);
            }
        }
    }

    private void setVideoState(int state) {
        getAdvertisement();
    }

    public void setPlayerCallback(PlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setVIewPlayerCallback(ViewPlayerCallback callback) {
        mViewPlayerCallback = callback;
    }

    public void setAdPlayCallback(OnAdPlayCallback adPlayCallback) {
        mAdPlayCallback = adPlayCallback;
    }

    /**
     * Hides the background panel only if the layout contains it.
     */
    public void hideLoading() {
        View loadingView = findViewById(R.id.m_background_panel);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initErrorText() {
        ((TextView) findViewById(R.id.m_message_text)).setText(R.string.PLAY_ERROR);
    }
}
