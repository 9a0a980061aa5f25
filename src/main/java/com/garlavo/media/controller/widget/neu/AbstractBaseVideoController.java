/*
 * Controller overlay for a VideoView: it turns the player's callbacks (open, prepared, buffering,
 * completion, error, release, seek) into widget state and passes each on as a VIDEO_STATE event to
 * an optional OnVideoStateChanged listener. Child views are found by ids from the subclass's
 * ControllerResources in onFinishInflate. onBindVideoView must then supply the VideoView, which
 * onOpenVideo, onCompletion, onRelease and the bitrate code read without a null check. A private
 * Handler runs the timed work: the control bar auto-hide, a 500 ms refresh loop for the seek bar
 * and time labels, and debounced 10-second skips. Bitrate choice goes through a popup list or a
 * dialog built from the loaded MbrInformation, and a seek-bar adapter places optional marks by
 * time over the duration.
 */
package com.garlavo.media.controller.widget.neu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.common.widget.MarkableSeekBar;
import com.garlavo.media.controller.anim.ControllerAnimation;
import com.garlavo.media.controller.bean.BaseVideoInformation;
import com.garlavo.media.controller.bean.BaseVideoRequest;
import com.garlavo.media.controller.util.VideoHelpUtil;
import com.garlavo.media.controller.widget.BufferingMonitor;
import com.garlavo.media.controller.widget.ILoadingVideo;
import com.garlavo.media.controller.widget.res.ControllerResources;
import com.garlavo.media.core.bean.MediaInformation;
import com.garlavo.media.core.bean.m3u8.MbrInformation;
import com.garlavo.media.core.bean.m3u8.MbrStream;
import com.garlavo.media.core.util.MediaUtil;
import com.garlavo.media.core.widget.VideoView;
import com.garlavo.media.core.widget.controller.AbstractVideoControllerView;

import java.util.ArrayList;
import java.util.Collections;

import garlavo.playcontrol.CCRenderView;

/**
 * The controller is its own animation, click, seek-bar, focus and buffering-state listener, so
 * setChildrenListener and setTrackingBuffer register this same instance on the children, the
 * animations and the monitor.
 */
public abstract class AbstractBaseVideoController extends AbstractVideoControllerView implements Animation.AnimationListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, BufferingMonitor.BufferingState {
    /**
     * The int values sent with each event depend on the sender: VIDEO_ERROR carries position, what
     * and extra; VIDEO_COMPLETION and both release events carry the last polled position;
     * VIDEO_INFO carries what and extra.
     */
    public enum VIDEO_STATE {
        /** The video stream is open. */
        VIDEO_OPEN,
        /** The video stream is prepared successfully. */
        VIDEO_PREPARED,
        /** The video stream buffering is start. */
        VIDEO_BUFFERING_START,
        /** The video stream buffering is end. */
        VIDEO_BUFFERING_END,
        /** The video stream completion. */
        VIDEO_COMPLETION,
        /** The video stream reported an error. */
        VIDEO_ERROR,
        /** The video stream release. */
        VIDEO_RELEASE,
        /** The non-live video stream was released more than 9 seconds before its end. */
        VIDEO_RELEASE_EARLY,
        /** The video stream bitrate switched by manual. */
        VIDEO_BITRATE_MANUAL,
        /** The video stream information. */
        VIDEO_INFO,
        /** The video http-live stream information load. */
        VIDEO_STREAMINFO_LOADED,
        /** The video stream resume from pause. */
        VIDEO_RESUME_FROM_PAUSE,
        /** The video stream pause. */
        VIDEO_PAUSE,
        /** The video stream seek. */
        VIDEO_SEEK,
        /** The video stream seek completion. */
        VIDEO_SEEK_COMPLETION,
        /** The video steam support a closed caption. */
        VIDEO_CLOSED_CAPTION,
        /** The seek bar are starting to touch. */
        SEEKBAR_TOUCH_START,
        /** The seek bar are changing. */
        SEEKBAR_CHANGING,
        /** The seek bar touch end. */
        SEEKBAR_TOUCH_END,
        /** The player entered or left full screen. */
        PLAYER_FULLSCREEN, PLAYER_FULLSCREEN_OFF,
        UNKNOWN, STATE
    }

    /**
     * Interface detect the video state changed.
     */
    public static interface OnVideoStateChanged {
        /**
         * params may be empty, and for VIDEO_BUFFERING_END it is null when the buffering callback
         * supplied no timings.
         */
        public void onVideoStateChanged(VIDEO_STATE video_state, int... params);

        /**
         * Called on each refresh tick. With a positive duration, percent is position*100/duration;
         * when the duration is zero or negative, percent is -1 and the seek bar is left unchanged.
         */
        public void onVideoUpdated(int percent, int position, int duration);
    }

    public static interface OnRequestRestartListener {
        /**
         * On a toLive click the controller reopens the stream itself only when a listener is set
         * and this returns false; true means the listener took over.
         */
        public boolean onRequestRestart();
    }

    public static interface OnControllerFocusChangeListener {
        /**
         * A gain is reported whenever the controller gets focus. A loss is reported only once
         * neither the controller nor any descendant still holds focus.
         */
        public void onFocusChange(AbstractBaseVideoController controller, boolean hasFocus);
    }

    /**
     * getTime is read on the same scale as the VideoView duration to place the mark on the bar,
     * and getType chooses its drawable through getMarkResource.
     */
    @SuppressWarnings("all")
    public static interface IMark {
        public int getType();

        public int getTime();

        public String getDescription();

        public IPlayer[] getPlayers();

        public static interface IPlayer {
            String getName();
            String getImagePath();
        }
    }

    /**
     * Fields are read each time a decision is made, so later changes apply to later calls.
     * isLogger, however, is copied by value into the BufferingMonitor and the loading view when
     * those are set up. The setters return this so calls can be chained.
     */
    public static class ControllerConfig {
        /**
         * Only SORT_DES_TYPE has an effect: onMbrInformationLoaded then reverses the stream list
         * in place.
         */
        public VIDEO_MANUAL BITRATE_SORT_TYPE = VIDEO_MANUAL.SORT_ASC_TYPE;
        /**
         * Any value other than MANUAL_BY_POPUPWINDOWS makes initializeMbrInfo build a dialog-type
         * BitrateListener.
         */
        public VIDEO_MANUAL BITRATE_POPUP_TYPE = VIDEO_MANUAL.MANUAL_BY_POPUPWINDOWS;
        public boolean isLogger = false;

        /**
         * When true, live streams also get rewind and forward enabled, and dragging the seek bar
         * updates the current-time label.
         */
        public boolean isSupportLiveSeek = false; //By default NO.

        public ControllerConfig setIsLogger(boolean isLogger){
            this.isLogger = isLogger;
            return this;
        }
        public ControllerConfig setIsSupportLiveSeek(boolean isSupportLiveSeek){
            this.isSupportLiveSeek = isSupportLiveSeek;
            return this;
        }

        public static enum VIDEO_MANUAL {
            /** Manual switch Bitrate By dialog. */
            MANUAL_BY_DIALOG,
            /** Manual switch Bitrate By popupwindows. */
            MANUAL_BY_POPUPWINDOWS,
            /** Manual switch Bitrate By customization. */
            MANUAL_BY_CUSTOMA,
            /** Descending sort. */
            SORT_DES_TYPE,
            /** Ascending sort. */
            SORT_ASC_TYPE,
            /** Each viewing's original sort.*/
            SORT_DEFAULT_TYPE;
        }
    }

    /** Video controller default display time. */
    public static final long DELAY_HIDE_CONTROL_BAR = 5000;
    /**
     * Resolution of the seek bar. A position maps to progress as position*2000/duration, so on a
     * 60000 ms clip each step is 30 ms.
     */
    private static final int SEEK_BAR_MAX = 2000;
    /**
     * Channel selected when captions become available while the caption box is checked, and when
     * the box is checked.
     */
    private static final int CHANNEL_VIDEO_CAPTION_DEFAULT = 1;
    /**
     * Selecting this channel also clears the text shown by the caption render view.
     */
    private static final int CHANNEL_VIDEO_CAPTION_NONE = 0;
    private static final String TAG = AbstractBaseVideoController.class.getSimpleName();
    /** All the controller resource ids.*/
    private final ControllerResources mControllerResources = getControllerResources();
    /**
     * Strings and animations loaded once in the constructor from mControllerResources.
     */
    private final Resource mVideoResource;
    /** Handler to handling controller internal message.*/
    private final ControllerHandler mControllerHandler;
    /** Marks loader provider, this values only used when Marks enable.*/
    private final VideoMarksAdapter mVideoMarksAdapter;
    /** All the controller widget configuration.*/
    private ControllerConfig mControllerConfig;
    /**
     * True until the first onOpenVideo, which copies the full-screen flag from the video request
     * once.
     */
    private boolean mIsFirstInitialed;
    /** For Marks */
    private boolean mMarksEnabled;
    /**
     * The top bar tabs are shown only when this flag and full-screen are both true.
     */
    private boolean mTopBarTabsEnabled;
    private OnVideoStateChanged mOnVideoStateChangedListener;
    private OnControllerFocusChangeListener mOnControllerFocusChangeListener;
    private OnRequestRestartListener mRequestRestartListener;

    /**
     * Set around the requestFocus in onAnimationEnd, so that onFocusChange does not treat that
     * focus move as a user action and show the bar again.
     */
    private boolean mBlockFocusListener;
    /**
     * Recomputed in onCompletePrepared. Live streams show the live duration text, show positions
     * as offsets behind the duration, and skip buffering checks.
     */
    private boolean mIsLiveStream;
    /**
     * Built on the first dialog-type bitrate click and reused after that, so its items reflect the
     * stream list as it was at that moment.
     */
    private AlertDialog mMbrDialog;
    /**
     * Created by setTrackingBuffer(true) during inflation and null when tracking is off; every use
     * checks for null.
     */
    private BufferingMonitor mBufferingMonitor;
    /**
     * Created lazily in onOpenVideo for streams that support captions, added at child index 0 so
     * it draws beneath the other controls, and kept across later opens.
     */
    private CCRenderView mCCRenderView;
    private VideoView mVideoView;

    private View mOverlay;
    private View mControlBar, mTopContent;
    private TextView mError, mExtraMessage;
    private View mBitrate;
    private RadioButton mTopBarBigPlayTab;
    private RadioButton mTopBarTimeLineTab;
    private TextView mCurrentTime, mDurationTime;
    private Button mExtraBtn;
    private View mRewindBtn, mForwardBtn, mToLiveBtn;
    private View mTopBarTabs;
    private View mCenterView;
    private ImageView mPauseResumeBtn;
    private ImageView mFullScreenBtn;
    private View mLoadingVideo;
    private MarkableSeekBar mSeekBar;
    private CheckBox mClosedCaption, mDebugBox;
    private View mBuffering;

    private BitrateListener mBitrateListener;
    private PopupWindowsHolder mPopupWindowHolder;
    /**
     * Last position sampled by the refresh loop; it is reported with completion, error and release
     * events.
     */
    private int mCurrentPosition;
    /**
     * mDragging stops setProgress from moving the bar while the user drags. mIsShowingControlBar
     * flips when a show or hide animation starts, so during a hide animation it is already false
     * while the bar is still visible.
     */
    private boolean mIsFullScreen, mDragging, mIsShowingControlBar;

    /**
     * Builds the resources, handler, marks adapter and a default config; the child views only
     * exist after onFinishInflate. Marks start globally enabled and the top bar tabs disabled.
     */
    public AbstractBaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoResource = new Resource(context, mControllerResources);
        mControllerHandler = new ControllerHandler();
        mVideoMarksAdapter = new VideoMarksAdapter();
        mControllerConfig = new ControllerConfig();
        mIsFirstInitialed = true;
        mMarksEnabled = true;
        mTopBarTabsEnabled = false;
        mBlockFocusListener = false;
        // FOCUS_BEFORE_DESCENDANTS lets the controller take focus ahead of its children, which
        // onFocusChange then forwards to the pause button.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children must be looked up first, because every setter below acts on the views found
        // here.
        initialzieChildViews();
        updatePauseResume();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOverlayVisibile(true);
        setBufferProgressVisibile(false);
        setToLiveVisibile(false);
        setToLiveEnabled(false);
        setTimeViewEnabled(false);
        setFRSeekEnabled(false);
        setFullScreen(false);
        // The monitor is built with isLogger from the config in place at inflation time.
        setTrackingBuffer(true);
        // The controller listens to its own focus, so gaining focus shows the bar.
        setOnFocusChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A disabled controller passes every key on without showing the bar.
        if (!isEnabled()) {
            return super.dispatchKeyEvent(event);
        }

        final int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a headset hook, play/pause or space key toggles playback.
        // Repeats and ACTION_UP of these keys fall through to the generic branch below, which
        // still shows the bar.
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            performPauseResume();
            showControlBar(DELAY_HIDE_CONTROL_BAR);
            mPauseResumeBtn.requestFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.dispatchKeyEvent(event);
        }

        // Any other key shows the bar. If nothing inside has focus, or only the controller itself
        // does, focus moves to the pause button so D-pad navigation has a starting point.
        showControlBar(DELAY_HIDE_CONTROL_BAR);
        View v = findFocus();
        if (v == null || v == this) {
            mPauseResumeBtn.requestFocus();
        }

        // DPAD_DOWN is always consumed, and DPAD_RIGHT is consumed while the full-screen button is
        // focused, so these keys never reach normal dispatch; every other key does.
        return (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFullScreenBtn.isFocused()) || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? true : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch event delivered here toggles the bar before normal handling.
        toggleControlBarVisiblity();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        toggleControlBarVisiblity();
        return super.onTrackballEvent(event);
    }

    @Override
    public void onBindVideoView(VideoView view) {
        mVideoView = view;
        if (view == null) {
            mControllerHandler.updateControlBar(false);
        }
    }

    /**
     * The show animation makes the bar visible at its start so the bar can animate in. The hide
     * animation only clears the flag and leaves the visibility change to onAnimationEnd. The
     * top-bar animations match neither branch.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mVideoResource.mAnimation.mShowAnimation) {
            mIsShowingControlBar = true;
            setControlBarVisibile(true);
        } else if (animation == mVideoResource.mAnimation.mHideAnimation) {
            mIsShowingControlBar = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding would leave focus on an invisible child, so focus is pulled back to the
        // controller first. The focus listener is blocked meanwhile so it does not show the bar
        // again.
        if (animation == mVideoResource.mAnimation.mHideAnimation && mControlBar != null) {
            if (findFocus() != null) {
                mBlockFocusListener = true;
                requestFocus();
                mBlockFocusListener = false;
            }
            setControlBarVisibile(false);
        }
    }

    /**
     * Every click, including one on the control bar background, ends by restarting the 5000 ms
     * auto-hide timer.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The bar's pause button and the centered resume view both toggle playback.
        if (id == mControllerResources.id.pauseResume || id == mControllerResources.id.centerResume) {
            performPauseResume();
        }else if (id == mControllerResources.id.toLive) {
            // Reopens the current media only when a restart listener is set and declines the
            // restart. toLive then stays disabled until the next onPause enables it.
            if (mVideoView != null && this.mRequestRestartListener != null && !this.mRequestRestartListener.onRequestRestart()) {
                setToLiveEnabled(false);
                mVideoView.openVideo(mVideoView.getMediaInformation());
            }
        } else if (id == mControllerResources.id.fullScreen) {
            setFullScreen(!mIsFullScreen);
        } else if (id == mControllerResources.id.rewind) {
            // Skips are debounced through the handler: taps within 300 ms of each other collapse
            // into one 10000 ms jump, taken from the position when the message fires.
            mControllerHandler.postSeek(false);
        } else if (id == mControllerResources.id.forward) {
            mControllerHandler.postSeek(true);
        }
        mControllerHandler.postHideControlBar(DELAY_HIDE_CONTROL_BAR);
    }

    /**
     * Delay 0 cancels any pending hide, so the bar stays up during the drag. The refresh loop is
     * stopped so it does not move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        showControlBar(0);
        mControllerHandler.updateControlBar(false);
        onVideoStateChanged(VIDEO_STATE.SEEKBAR_TOUCH_START);
    }

    /**
     * Seek target = duration * progress / max. For example, progress 500 of 2000 on a 120000 ms
     * video seeks to 30000 ms. The loop is restarted before the seek is issued.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDragging = false;
        updatePauseResume();
        showControlBar(DELAY_HIDE_CONTROL_BAR);
        mControllerHandler.updateControlBar(true);
        if (mVideoView != null) {
            double total = mVideoView.getDuration();
            // Computed in double so that duration*progress cannot overflow int.
            int currProgressPosition = (int) (total * seekBar.getProgress() / seekBar.getMax());
            mVideoView.seekTo(currProgressPosition);
        }
        onVideoStateChanged(VIDEO_STATE.SEEKBAR_TOUCH_END);
    }

    /**
     * Only user-driven changes update the time label and fire SEEKBAR_CHANGING; progress set by
     * the refresh loop is ignored here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // On a live stream without live-seek support the label is left alone during the drag,
            // but SEEKBAR_CHANGING still fires.
            if (mVideoView != null && !(mIsLiveStream && !mControllerConfig.isSupportLiveSeek) ) {
                int total = mVideoView.getDuration();
                int position = (int) ((double) total * progress / seekBar.getMax());
                updateCurrentPosition(position, total);
            }

            onVideoStateChanged(VIDEO_STATE.SEEKBAR_CHANGING);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {}

    /**
     * When the controller itself gains focus and the flag is not blocking, it shows the bar and
     * hands focus to the pause button.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!isEnabled())
            return;
        if (hasFocus) {
            if (!mBlockFocusListener && view == this) {
                showControlBar(DELAY_HIDE_CONTROL_BAR);
                mPauseResumeBtn.requestFocus();
            }

            if (mOnControllerFocusChangeListener != null) {
                mOnControllerFocusChangeListener.onFocusChange(this, true);
            }
        } else if (!isFocused() && findFocus() == null && mOnControllerFocusChangeListener != null) {
            mOnControllerFocusChangeListener.onFocusChange(this, false);
        }
    }

    /**
     * Puts the controller back into a loading state for a new stream. This needs a bound
     * VideoView, since isSupportClosedCaption is called without a null check.
     */
    @Override
    public void onOpenVideo() {
        setEnabled(true);
        updatePauseResume();
        setOverlayVisibile(true);
        setBufferProgressVisibile(false);
        setToLiveEnabled(false);
        setFRSeekEnabled(false);
        setTimeViewEnabled(false);
        toggleLoading(true);
        // Caption support is checked on each open. The render view is created only once; streams
        // without support just hide the caption box.
        if (mVideoView.isSupportClosedCaption()) {
            if (mCCRenderView == null) {
                mCCRenderView = new CCRenderView(getContext());
                addView(mCCRenderView, 0, new RelativeLayout.LayoutParams(-1, -1));
            }
        } else {
            setClosedCaptionVisibile(false);
        }
        // Only the first open copies full-screen from the request. It sets the flag alone and,
        // unlike setFullScreen, updates neither the icon nor the listeners.
        if (mIsFirstInitialed) {//init From Request.
            resetWindowModeFromRequest();
            mIsFirstInitialed = false;
        }
        onVideoStateChanged(VIDEO_STATE.VIDEO_OPEN);
    }

    /**
     * index is the current stream's position in the list as loaded, or negative for auto. It is
     * turned into a bandwidth first, because sorting may move the entry, and then looked up again.
     */
    @Override
    public void onMbrInformationLoaded(MbrInformation mbrInformation, int index) {
        // With no stream info, or no bitrate view in the layout, the bitrate button is hidden and
        // listeners get VIDEO_STREAMINFO_LOADED with GONE.
        if (mbrInformation == null || mBitrate == null) {
            onMbrInformationChanged(null);
            return;
        }

        int index2Setting = 0;
        if (index >= 0) {
            index2Setting = mbrInformation.mbrStreams.get(index).bandwidth;
        } else if (!mVideoView.isSupportAutoMbr()) {
            index2Setting = mbrInformation.autoMbrStream.bandwidth;
        }

        if (mControllerConfig.BITRATE_SORT_TYPE == ControllerConfig.VIDEO_MANUAL.SORT_DES_TYPE) {
            // Reverses the list in place, so the MbrInformation object stays reordered after this
            // call.
            Collections.reverse(mbrInformation.mbrStreams);
        }
        // For example, bandwidths 400000, 800000 and 1600000 with index 0 and a descending sort:
        // after reversal, 400000 is found at index 2.
        initializeMbrInfo(mbrInformation, index >= 0 ? getIndexAfterMbrListSorted(mbrInformation.mbrStreams, index2Setting) : index);
    }

    @Override
    public void onPrepared() {
        onCompletePrepared();
    }

    /**
     * A pause enables the toLive button, which open, prepare and a toLive click disable.
     */
    @Override
    public void onPause() {
        updatePauseResume();
        setToLiveEnabled(true);
        if (mBufferingMonitor != null) {
            mBufferingMonitor.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        updatePauseResume();
        if (mBufferingMonitor != null) {
            mBufferingMonitor.onVideoResume();
        }
    }

    @Override
    @Deprecated
    public void onBufferingUpdate(int percent) {}

    @Override
    public void onBuffering(int state, long... params) {
        // state 1: buffering started, state 2: buffering ended
        if (mControllerConfig.isLogger) Log.w(TAG, "onBuffering: " + (state == 1 ? "start " : "end ") + ((params == null || params.length == 0) ? "" : (params[0] + "(ms)")));
        if (state == 1) {
            setBufferProgressVisibile(true);
            onVideoStateChanged(VIDEO_STATE.VIDEO_BUFFERING_START);
        } else if (state == 2) {
            setBufferProgressVisibile(false);
            // Timings arrive as long values and are narrowed to int for the listener; with no
            // timings the event carries null params.
            int[] ps = null;
            if (params != null && params.length > 0) {
                ps = new int[params.length];
                for (int i = 0; i < params.length; i++)
                    ps[i] = (int) params[i];
            }
            onVideoStateChanged(VIDEO_STATE.VIDEO_BUFFERING_END, ps);
        }
    }

    /**
     * Stops the refresh loop, sets both labels to the duration and fills the seek bar. When
     * looping, the seek bar and skip buttons stay enabled. Needs a bound VideoView.
     */
    @Override
    public void onCompletion(boolean isLooping) {
        mControllerHandler.updateControlBar(false);
        if (!isLooping){
            setSeekBarEnabled(false);
            setFRSeekEnabled(false);
        }
        updatePauseResume();
        toggleLoading(false);
        setBufferProgressVisibile(false);
        showControlBar(0);
        final int duration = mVideoView.getDuration();
        if (mCurrentTime != null) mCurrentTime.setText(MediaUtil.stringForTime(duration));
        if (mDurationTime != null) mDurationTime.setText(MediaUtil.stringForTime(duration));
        if (mSeekBar != null) mSeekBar.setProgress(mSeekBar.getMax());
        onVideoStateChanged(VIDEO_STATE.VIDEO_COMPLETION, mCurrentPosition);
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Every info event is passed on with what and extra first, whether or not it is handled
        // below.
        onVideoStateChanged(VIDEO_STATE.VIDEO_INFO, what, extra);
        switch (what) {
            case 10 : // closed caption available
                setClosedCaptionEnabled(true);
                // If the caption box is already checked when captions become available, the
                // default channel is selected at once.
                if (null != mClosedCaption && mClosedCaption.isEnabled() && mClosedCaption.isChecked()){
                    selectClosedCaption(CHANNEL_VIDEO_CAPTION_DEFAULT);
                }
                onVideoStateChanged(VIDEO_STATE.VIDEO_CLOSED_CAPTION);
                break;
            default:
                ;
        }
        return false;
    }

    /**
     * The error text appears only when the configured string id is positive. setErrorMessage then
     * hides the extra button, extra message and loading views.
     */
    @Override
    public boolean onError(int waht, int extras) {
        updatePauseResume();
        toggleLoading(false);
        setBufferProgressVisibile(false);
        showControlBar(0);
        mControllerHandler.updateControlBar(false);
        if (mControllerResources.string.errorMessage > 0){
            setErrorMessage(getResources().getString(mControllerResources.string.errorMessage));
        }
        onVideoStateChanged(VIDEO_STATE.VIDEO_ERROR, mCurrentPosition, waht, extras);
        return false;
    }

    /**
     * Marks are turned off until the next prepare, and the controller returns to a loading state.
     * Whether the release counts as early is decided from the last polled position.
     */
    @Override
    public void onRelease() {
        mVideoMarksAdapter.mEnabled = false;
        updatePauseResume();
        setOverlayVisibile(true);
        toggleLoading(true);
        setBufferProgressVisibile(false);
        setFRSeekEnabled(false);
        setTimeViewEnabled(false);
        setClosedCaptionEnabled(false);
        mControllerHandler.updateControlBar(false);
        if (mBufferingMonitor != null) mBufferingMonitor.onVideoRelease();
        // A non-live release counts as early when more than 9000 ms remained; for example,
        // position 50000 in a 60000 ms video. Live streams always report VIDEO_RELEASE.
        if (!mIsLiveStream && mCurrentPosition < (mVideoView.getDuration() - 9000)) {
            onVideoStateChanged(VIDEO_STATE.VIDEO_RELEASE_EARLY, mCurrentPosition);
        } else {
            onVideoStateChanged(VIDEO_STATE.VIDEO_RELEASE, mCurrentPosition);
        }
    }

    @Override
    public void onSeekTo(int millsec) {
        onVideoStateChanged(VIDEO_STATE.VIDEO_SEEK);
    }

    @Override
    public void onSeekComplete() {
        onVideoStateChanged(VIDEO_STATE.VIDEO_SEEK_COMPLETION);
    }

    /**
     * Returns false when no listener is set.
     */
    @Override
    public boolean onRequestRestart() {
        return mRequestRestartListener != null && mRequestRestartListener.onRequestRestart();
    }

    /**
     * Captions are drawn only when the caption box exists and is checked and the render view has
     * been created.
     */
    @Override
    public void onVideoClosedCaption(String cc) {
        if (null != mClosedCaption && mClosedCaption.isChecked() && mCCRenderView != null) mCCRenderView.renderCC(cc);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (mCCRenderView != null) mCCRenderView.onVideoSizeChanged(width, height);
    }

    @Override
    public void onTimedMetaDataChanged(long pts, int length, String timedMetaData){}

    //======================================================== Internal Method Implements.
    public void onCompletePrepared() {
        // Runs on prepare. It derives live status from the data source type, then enables the
        // controls to match and starts the refresh loop.
        mIsLiveStream = false;
        mIsLiveStream = isLive();
        updatePauseResume();
        toggleLoading(false);
        setToLiveEnabled(false);
        setOverlayVisibile(false);
        setBufferProgressVisibile(false);
        // Runs after mIsLiveStream is set, so for a live stream the duration label shows the live
        // text.
        setTimeViewEnabled(true);
        setToLiveVisibile(mIsLiveStream);
        // Rewind and forward are enabled for on-demand streams, and for live streams only when the
        // config allows live seek.
        setFRSeekEnabled(!mIsLiveStream || (mIsLiveStream && mControllerConfig.isSupportLiveSeek));
        if (mIsLiveStream) {
            // For live streams, whether the seek bar is enabled follows the player's own live-seek
            // support, not the config flag.
            setSeekBarEnabled(mVideoView.isSupportLiveSeek());
        }else{
            setSeekBarEnabled(true);
        }
        // Marks are switched off, then switched back on with the duration only for on-demand
        // streams with a bound view, so live streams never show marks.
        mVideoMarksAdapter.mEnabled = false;
        showControlBar(DELAY_HIDE_CONTROL_BAR);
        mControllerHandler.updateControlBar(true);
        if (mVideoView != null && !mIsLiveStream) {
            mVideoMarksAdapter.mEnabled = true;
            mVideoMarksAdapter.mDuration = mVideoView.getDuration();
            mSeekBar.notifyDataSetChanged();//For Restoring the Marks.
        }

        onVideoStateChanged(VIDEO_STATE.VIDEO_PREPARED);
    }

    protected boolean isInPlaybackState() {
        return (mVideoView != null && mVideoView.isInPlaybackState());
    }

    /**
     * Subclasses map a mark type to a drawable id. A non-positive id means the mark has no
     * drawable and getMark returns null.
     */
    protected int getMarkResource(int type) {
        return -1;
    }

    /**
     * Subclasses return the popup view shown for a mark; the default is null.
     */
    protected View getMarkPopupContent(View seekBar, IMark mark, MarkableSeekBar.PopupLocation popupLocation) {
        return null;
    }

    /**
     * Returns false when no view is bound.
     */
    public boolean isLive() {
        // data source type 2: live stream
        return mVideoView != null && mVideoView.getDataSourceType() == 2;
    }

    /**
     * Reads the type from the media information instead of the view, and needs a bound view.
     */
    @Deprecated
    public boolean isSuggestLive() {
        MediaInformation mediaInformation = mVideoView.getMediaInformation();
        return mediaInformation != null && mediaInformation.dataSourceType == 2;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    protected boolean isPhone() {
        return true;
    }

    /**
     * Returning false leaves the bitrate button's visibility unchanged when stream info loads; a
     * null info still hides it.
     */
    protected boolean mbrInformationVisibileWhenLoaded() {
        return true;
    }

    public View getDebugBox() {
        return mDebugBox;
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public View getErrorView() {
        return mError;
    }

    public View getExtraButtonView() {
        return mExtraBtn;
    }

    public View getExtraMessageView() {
        return mExtraMessage;
    }

    public View getBitrateView() {
        return mBitrate;
    }

    public View getClosedCaption() {
        return mClosedCaption;
    }

    public PopupWindowsHolder getPopupWindowsHolder() {
        return mPopupWindowHolder;
    }

    public View getLoadingView() {
        return mLoadingVideo;
    }

    public void setOnControllerFocusChangeListener(OnControllerFocusChangeListener onControllerFocusChangeListener) {
        mOnControllerFocusChangeListener = onControllerFocusChangeListener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChanged onVideoStateChanged) {
        mOnVideoStateChangedListener = onVideoStateChanged;
    }

    /**
     * Marks are read by index through VideoMarksAdapter, and the seek bar must exist because it is
     * notified at once.
     */
    public void setMarks(IMark[] marks) {
        mVideoMarksAdapter.mMarks = marks;
        mSeekBar.notifyDataSetChanged();
    }

    /**
     * This global switch is combined with the per-stream flag in VideoMarksAdapter.isEnabled.
     */
    public void setMarksEnabled(boolean enabled) {
        mMarksEnabled = enabled;
        mSeekBar.notifyDataSetChanged();
    }

    /**
     * Disabling first moves the selection to the time-line tab, then disables the big-play tab.
     */
    public void setBigPlayEnabled(boolean enabled) {
        if (!enabled && mTopBarTimeLineTab != null){
            mTopBarTimeLineTab.setChecked(true);
        }
        if (mTopBarBigPlayTab != null){
            mTopBarBigPlayTab.setEnabled(enabled);
        }
    }

    /**
     * Visibility is applied right away, but only while in full-screen.
     */
    public void setTopBarTabsEnabled(boolean enabled) {
        mTopBarTabsEnabled = enabled;
        if (mTopBarTabs != null){
            mTopBarTabs.setVisibility(mIsFullScreen && enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setBitrateVisibile(boolean isVisible) {
        if (mBitrate != null) mBitrate.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setFullscreenVisibile(boolean isVisible) {
        if (mFullScreenBtn != null) mFullScreenBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the icon, the tab visibility and the listeners; nothing is resized here.
     */
    public void setFullScreen(boolean isShown) {
        int resId = mControllerResources.drawable.fullscreen;
        int topBarTabs = View.GONE;

        mIsFullScreen = isShown;
        if (mIsFullScreen) {
            resId = mControllerResources.drawable.exitFullscreen;
            topBarTabs = mTopBarTabsEnabled ? View.VISIBLE : View.GONE;
        }
        if (mFullScreenBtn != null) mFullScreenBtn.setImageResource(resId);
        if (mTopBarTabs != null) mTopBarTabs.setVisibility(topBarTabs);
        // Every call resets the tab selection to the time line.
        if (mTopBarTimeLineTab != null) mTopBarTimeLineTab.setChecked(true);

        if (mOnVideoStateChangedListener != null) {
            mOnVideoStateChangedListener.onVideoStateChanged(isShown ? VIDEO_STATE.PLAYER_FULLSCREEN : VIDEO_STATE.PLAYER_FULLSCREEN_OFF);
        }
    }

    /**
     * Only the error view is null-checked. The overlay, extra button and extra message views are
     * used directly, so a layout that has an error view needs them as well.
     */
    public void setErrorMessage(String message) {
        if (mError != null) {
            mOverlay.setVisibility(View.VISIBLE);
            mError.setText(message);
            mError.setVisibility(View.VISIBLE);
            mExtraBtn.setVisibility(View.GONE);
            mExtraMessage.setVisibility(View.GONE);
            setWaitingViewVisibile(false);
        }
    }

    /**
     * Replaces the error text with the extra message and hides the loading view.
     */
    public void setExtraMessage(String message) {
        if (mExtraMessage != null) {
            mOverlay.setVisibility(View.VISIBLE);
            mExtraMessage.setText(message);
            mExtraMessage.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            setWaitingViewVisibile(false);
        }
    }

    /**
     * A null listener hides the button. A visible button hides the center resume view, and a
     * non-positive background id keeps the current background.
     */
    public void setExtraButton(String name, int backgroundResId, View.OnClickListener listener) {
        if (mExtraBtn != null) {
            if (name != null) mExtraBtn.setText(name);
            if (backgroundResId > 0) mExtraBtn.setBackgroundResource(backgroundResId);
            int visibility = listener != null ? View.VISIBLE : View.GONE;
            mExtraBtn.setOnClickListener(listener);
            mExtraBtn.setVisibility(visibility);
            mOverlay.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            setWaitingViewVisibile(false);
            if (mCenterView != null && visibility == View.VISIBLE) mCenterView.setVisibility(View.GONE);
        }
    }

    public void setExtraButtonVisibile(boolean visibile){
        int visbil = visibile ? View.VISIBLE : View.GONE;
        if(mExtraBtn != null) mExtraBtn.setVisibility(visbil);
        if (mCenterView != null && visibile) mCenterView.setVisibility(View.GONE);
    }

    public void setRewindVisibie(boolean visibile) {
        final int visbil = visibile ? View.VISIBLE : View.GONE;
        if (null != mRewindBtn) mRewindBtn.setVisibility(visbil);
    }

    public void setForwardBtnVisibile(boolean visibile) {
        final int visbil = visibile ? View.VISIBLE : View.GONE;
        if (null != mForwardBtn) mForwardBtn.setVisibility(visbil);
    }

    public void setClosedCaptionVisibile(boolean visibile) {
        final int visbil = visibile ? View.VISIBLE : View.GONE;
        if (null != mClosedCaption) mClosedCaption.setVisibility(visbil);
    }
    
    public void setClosedCaptionEnabled(boolean enabled) {
        if (null != mClosedCaption) mClosedCaption.setEnabled(enabled);
    }

    /**
     * Each true call creates a new monitor with the current isLogger value and registers this
     * controller as its state listener.
     */
    public void setTrackingBuffer(boolean tracking) {
        if (tracking) {
            mBufferingMonitor = new BufferingMonitor(mControllerConfig.isLogger);
            mBufferingMonitor.setOnBufferingStateListener(this);
        } else {
            if (mBufferingMonitor != null) mBufferingMonitor.setOnBufferingStateListener(null);
            mBufferingMonitor = null;
        }
    }

    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        mRequestRestartListener = listener;
    }

    public void setControllerConfig(ControllerConfig controllerConfig){
        mControllerConfig = controllerConfig;
    }

    /**
     * Channel 0 also clears the caption text shown on screen.
     */
    public void selectClosedCaption(final int channelId) {
        if (mVideoView != null) mVideoView.selectClosedCaption(channelId);
        if (channelId == CHANNEL_VIDEO_CAPTION_NONE && mCCRenderView != null) mCCRenderView.renderCC("");
    }


    /**
     * A delay of zero or less cancels any pending hide and schedules none, which keeps the bar up.
     * While the bitrate popup is showing or the debug box is checked, no hide is posted and a hide
     * already pending is left as it is.
     */
    public void showControlBar(final long delayMillis) {
        boolean isContrlBoxChecked  = mDebugBox != null && mDebugBox.isChecked();
        if (!mIsShowingControlBar) {
            // With animations, the flag and visibility change in onAnimationStart; without them,
            // they change here at once.
            if (mVideoResource.mAnimation.mShowAnimation != null) {
                mControlBar.startAnimation(mVideoResource.mAnimation.mShowAnimation);
                if(mTopContent != null) mTopContent.startAnimation(mVideoResource.mAnimation.mShowTopAnimation);
                invalidate();
            } else {
                mIsShowingControlBar = true;
                if (mControlBar != null) setControlBarVisibile(true);
            }
        }

        if (!(mPopupWindowHolder != null && mPopupWindowHolder.isShowing()) && !isContrlBoxChecked)
            mControllerHandler.postHideControlBar(delayMillis);
    }

    /**
     * Mirrors showControlBar. With an animation, the visibility change waits for onAnimationEnd.
     */
    public void hideControlBar() {
        if (mIsShowingControlBar) {
            if (mVideoResource.mAnimation.mHideAnimation != null) {
                mControlBar.startAnimation(mVideoResource.mAnimation.mHideAnimation);
                if(mTopContent != null) mTopContent.startAnimation(mVideoResource.mAnimation.mHideTopAnimation);
                invalidate();
            } else {
                mIsShowingControlBar = false;
                setControlBarVisibile(false);
            }
        }
    }

    /**
     * Starting a load shows the waiting view, starts it when it implements ILoadingVideo, and
     * clears the error, extra and center views. Stopping only hides the waiting view.
     */
    public void toggleLoading(boolean isLoading) {
        setWaitingViewVisibile(isLoading);
        if (isLoading) {
            if (mLoadingVideo != null && mLoadingVideo instanceof ILoadingVideo) {
                ((ILoadingVideo) mLoadingVideo).startLoading(500);
            }
            mError.setVisibility(View.GONE);
            mExtraBtn.setVisibility(View.GONE);
            mExtraMessage.setVisibility(View.GONE);
            setCenterViewVisibile(false);
            setBufferProgressVisibile(false);
        }
    }
    
    public void toggleManualChangedBitrate(int bandwidth) {
        if (mOnVideoStateChangedListener != null){
            mOnVideoStateChangedListener.onVideoStateChanged(VIDEO_STATE.VIDEO_BITRATE_MANUAL, bandwidth);
        }
    }

    /**
     * Returns the sampled position, or 0 while dragging or unbound. The seek bar and labels change
     * only when the duration is positive.
     */
    protected int setProgress() {
        int position = 0;
        if (!mDragging && mVideoView != null) {
            final int duration = mVideoView.getDuration();
            position = mVideoView.getCurrentPosition();

            if (duration <= 0) {
                onVideoUpdated(-1, position, duration);
            } else {
                if (mSeekBar != null) {
                    // Widened to long before multiplying, because 7200000 ms times 2000 would
                    // overflow int. Example: position 30000 of 120000 gives progress 500.
                    int progressNum = (int) (position * ((long) mSeekBar.getMax()) / duration);
                    mSeekBar.setProgress(progressNum);
                }
                updateCurrentPosition(position, duration);
                // Integer percent; for example, 30000*100/120000 gives 25.
                onVideoUpdated(duration != 0 ? (position * 100 / duration) : 0, position, duration);
            }
        }

        return position;
    }

    //======================================================== Force override Method.

    protected abstract ControllerResources getControllerResources();

    protected void setConfigurationChanged(boolean isScreenPortrait) {}

    /**
     * The icon and the center resume view follow isPlaying at call time. A paused or unbound
     * player shows the resume icon and the center view.
     */
    public void updatePauseResume() {
        if (mPauseResumeBtn != null) {
            int resId = mControllerResources.drawable.resume;
            boolean isPlaying = mVideoView != null && mVideoView.isPlaying();
            if (isPlaying) {
                resId = mControllerResources.drawable.pause;
            }
            setCenterViewVisibile(!isPlaying);
            mPauseResumeBtn.setImageResource(resId);
        }
    }

    /**
     * All VIDEO_STATE events go through here except full-screen and manual bitrate, which call the
     * listener directly.
     */
    protected void onVideoStateChanged(VIDEO_STATE videoState, int... params) {
        if (mOnVideoStateChangedListener != null) {
            mOnVideoStateChangedListener.onVideoStateChanged(videoState, params);
        }
    }

    protected void onVideoUpdated(int percent, int position, int duration) {
        if (mOnVideoStateChangedListener != null) {
            mOnVideoStateChangedListener.onVideoUpdated(percent, position, duration);
        }
    }

    /**
     * Listeners receive VISIBLE or GONE depending only on whether info exists, even when the
     * subclass chose not to show the button.
     */
    protected void onMbrInformationChanged(MbrInformation mbrInformation) {
        boolean valid = mbrInformation != null;
        if (mbrInformation == null) {
            setBitrateVisibile(false);
        } else if (mbrInformationVisibileWhenLoaded()) {
            setBitrateVisibile(valid);
        }

        if (mOnVideoStateChangedListener != null) {
            mOnVideoStateChangedListener.onVideoStateChanged(VIDEO_STATE.VIDEO_STREAMINFO_LOADED, valid ? View.VISIBLE : View.GONE);
        }
    }

    //======================================================== Other Method Implements.

    protected void updateCurrentPosition(int position, int duration) {
        if (mCurrentTime != null) {
            int currPosition = position;
            // For live streams a nonzero position is shown as an offset behind the duration:
            // position 40000 with duration 60000 shows -20000, and a position past the duration
            // shows 0.
            if (mIsLiveStream && position != 0) {
                if (position > duration) {
                    currPosition = 0;
                } else {
                    currPosition = (currPosition - duration);
                }
            }
            mCurrentTime.setText(MediaUtil.stringForTime(currPosition));
        }

        if (mDurationTime != null) mDurationTime.setText(mIsLiveStream ? mVideoResource.mLiveTime : MediaUtil.stringForTime(duration));
    }

    /**
     * Chooses pause or resume from isPlaying at click time and fires the matching event; nothing
     * happens when no view is bound.
     */
    protected void performPauseResume() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                onVideoStateChanged(VIDEO_STATE.VIDEO_PAUSE);
            } else {
                mVideoView.resume();
                onVideoStateChanged(VIDEO_STATE.VIDEO_RESUME_FROM_PAUSE);
            }
        }
    }

    public void setOverlayVisibile(boolean isVisible) {
        if (mOverlay != null) mOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout. mControlBar is used without
     * a null check.
     */
    public void setControlBarVisibile(boolean isVisible){
        if (isVisible) {
            if(mTopContent != null) mTopContent.setVisibility(View.VISIBLE);
            mControlBar.setVisibility(View.VISIBLE);
        } else {
            if(mTopContent != null) mTopContent.setVisibility(View.INVISIBLE);
            mControlBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setToLiveVisibile(boolean isVisible) {
        if (null != mToLiveBtn) mToLiveBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setToLiveEnabled(boolean enabled) {
        if (null != mToLiveBtn) mToLiveBtn.setEnabled(enabled);
    }

    public void setFRSeekEnabled(boolean enabled) {
        if (null != mForwardBtn) mForwardBtn.setEnabled(enabled);
        if (null != mRewindBtn) mRewindBtn.setEnabled(enabled);
    }
    
    public void setSeekBarEnabled(boolean enabled) {
        mSeekBar.setEnabled(enabled);
        mSeekBar.notifyDataSetChanged();
    }
    
    /**
     * Resets both labels to the placeholder, except that the duration label shows the live text
     * when a live stream is enabled, and moves the seek bar back to 0.
     */
    protected void setTimeViewEnabled(boolean enabled) {
        if (mCurrentTime != null) mCurrentTime.setText(mVideoResource.mNoneTime);
        if (mDurationTime != null) mDurationTime.setText(mIsLiveStream && enabled ? mVideoResource.mLiveTime : mVideoResource.mNoneTime);
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
            mSeekBar.setEnabled(enabled && mControllerConfig.isSupportLiveSeek || enabled);
        }
    }

    protected void setBufferProgressVisibile(boolean isVisible) {
        if (mBuffering != null) mBuffering.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBitrateEnabled(boolean enabled){
        if (mBitrate != null){
            mBitrate.setEnabled(enabled);
        }
    }

    protected void setCenterViewVisibile(boolean isVisible) {
        if (mCenterView != null) {
            int v = isVisible ? View.VISIBLE : View.GONE;
            mCenterView.setVisibility(v);
        }
    }

    public void setClosedCaptionChecked(boolean checked) {
        if (mClosedCaption != null) mClosedCaption.setChecked(checked);
    }

    public void setLogger(boolean isLogger){
        mControllerConfig.isLogger = isLogger;
    }

    public void setBitrateListener(BitrateListener listener) {
        mBitrateListener = listener;
    }

    protected void toggleControlBarVisiblity() {
        if (isEnabled()) {
            if (mIsShowingControlBar) {
                hideControlBar();
            } else {
                showControlBar(DELAY_HIDE_CONTROL_BAR);
            }
        }
    }

    ////////////////// other method
    private void resetWindowModeFromRequest() {
        // The cast assumes the media information is a BaseVideoInformation and throws
        // ClassCastException for any other type.
        if (mVideoView != null) {
            BaseVideoInformation videoInformation = (BaseVideoInformation) mVideoView.getMediaInformation();
            if (videoInformation != null) {
                BaseVideoRequest videoRequest = videoInformation.getVideoRequest();
                if (videoRequest != null) {
                    mIsFullScreen = videoRequest.isFullscreen();
                }
            }
        }
    }

    /**
     * Labels the bitrate button with the default bandwidth and then attaches a click listener. The
     * popup holder and the listener are built only on the first load, so later loads keep the
     * first list for those.
     */
    private void initializeMbrInfo(MbrInformation mbrInformation, int index) {
        boolean isSupportAutoBT = mVideoView.isSupportAutoMbr();
        int mMbrDefaultBandwidth = 0;
        if (index >= 0) {
            mMbrDefaultBandwidth = mbrInformation.get(index).bandwidth;
        } else if (index < 0 && !isSupportAutoBT) {
            mMbrDefaultBandwidth = mbrInformation.autoMbrStream.bandwidth;
        }

        // A bandwidth of zero or less shows the auto-bitrate text; otherwise the label is
        // bandwidth/1000, so 800000 shows 800.
        setBitrateTxt(mMbrDefaultBandwidth);

        if (mPopupWindowHolder == null) {
            mPopupWindowHolder = new PopupWindowsHolder(mbrInformation, mMbrDefaultBandwidth);
        }


        if (mBitrateListener == null) {
            if (mControllerConfig.BITRATE_POPUP_TYPE == ControllerConfig.VIDEO_MANUAL.MANUAL_BY_POPUPWINDOWS) {
                mBitrateListener = new BitrateListener(BitrateListener.TYPE_POPUP_WINDOW);
            } else {
                // When auto-MBR is supported, the popup adapter built just above has put a
                // zero-bandwidth auto entry at position 0, so the dialog index moves up by one to
                // match.
                index = mVideoView.isSupportAutoMbr() ? index + 1 : index;
                mBitrateListener = new BitrateListener(BitrateListener.TYPE_DIALOG, mbrInformation, index, isSupportAutoBT);
            }
        }
        // The tag is updated on every load, even though the listener keeps its first
        // MbrInformation.
        mBitrate.setTag(mbrInformation);
        mBitrate.setOnClickListener(mBitrateListener);
        onMbrInformationChanged(mbrInformation);
    }

    /**
     * Views missing from the layout stay null. mControlBar and mTopContent, however, are used
     * directly when the controller starts disabled.
     */
    @SuppressLint("NewApi")
    private void initialzieChildViews() {
    	mOverlay = findViewById(mControllerResources.id.overlay);
        mTopBarTabs = findViewById(mControllerResources.id.topBarTabs);
    	mTopContent = findViewById(mControllerResources.id.topContent);
    	mControlBar = findViewById(mControllerResources.id.controlBar);
        mError = (TextView) findViewById(mControllerResources.id.error);
        mBitrate = findViewById(mControllerResources.id.bitrate);
        mExtraBtn = (Button) findViewById(mControllerResources.id.extraBtn);
        mCurrentTime = (TextView) findViewById(mControllerResources.id.currentTime);
        mDurationTime = (TextView) findViewById(mControllerResources.id.durationTime);
        mExtraMessage = (TextView) findViewById(mControllerResources.id.extraMessage);
        mToLiveBtn = findViewById(mControllerResources.id.toLive);
        mFullScreenBtn = (ImageView) findViewById(mControllerResources.id.fullScreen);
        mPauseResumeBtn = (ImageView) findViewById(mControllerResources.id.pauseResume);
        mLoadingVideo = findViewById(mControllerResources.id.loading);
        mSeekBar = (MarkableSeekBar) findViewById(mControllerResources.id.seekBar);
        mTopBarBigPlayTab = (RadioButton) findViewById(mControllerResources.id.topBarBigPlayTab);
        mTopBarTimeLineTab = (RadioButton) findViewById(mControllerResources.id.topBarTimeLineTab);
        mBuffering = findViewById(mControllerResources.id.buffering);
        mCenterView = findViewById(mControllerResources.id.centerResume);

        // The loading view gets the logger flag and the loading text only if it implements
        // ILoadingVideo.
        if (mLoadingVideo != null && mLoadingVideo instanceof ILoadingVideo) {
            ((ILoadingVideo) mLoadingVideo).setVideoLoadingConfiguration(new ILoadingVideo.Configuration().setPrintLog(mControllerConfig.isLogger).setStringPrefix(mVideoResource.mVideoLoading));
        }

        if (mSeekBar != null) {
            // pad the seek bar by half the thumb height so the thumb is not clipped at the ends
            Drawable thumb = mSeekBar.getThumb();
            int thumbPadding = 0;
            if (thumb != null) {
                thumbPadding = thumb.getIntrinsicHeight() / 2;
            }
            if (thumbPadding > 0) {
                mSeekBar.setPadding(thumbPadding, 0, thumbPadding, 0);
            }
        }

        if(mTopBarTimeLineTab != null) mTopBarTimeLineTab.setChecked(true);

        // An enabled controller takes the bar's inflated visibility as its starting state; a
        // disabled one starts hidden.
        if (isEnabled()) {
            mIsShowingControlBar = mControlBar.getVisibility() == View.VISIBLE;
        } else {
            mIsShowingControlBar = false;
            mTopContent.setVisibility(View.INVISIBLE);
            mControlBar.setVisibility(View.INVISIBLE);
        }

        setChildrenListener();
    }

    private void setChildrenListener() {
        // All four animations get this listener, but onAnimationStart and onAnimationEnd act only
        // on the bottom bar's show and hide animations.
        if (mVideoResource.mAnimation != null) {
            mVideoResource.mAnimation.mShowAnimation.setAnimationListener(this);
            mVideoResource.mAnimation.mShowTopAnimation.setAnimationListener(this);
            mVideoResource.mAnimation.mHideAnimation.setAnimationListener(this);
            mVideoResource.mAnimation.mHideTopAnimation.setAnimationListener(this);
        }

        if (mControlBar != null) mControlBar.setOnClickListener(this);

        if (mFullScreenBtn != null) mFullScreenBtn.setOnClickListener(this);
        if (mPauseResumeBtn != null) mPauseResumeBtn.setOnClickListener(this);

        if (mCenterView != null) mCenterView.setOnClickListener(this);
        if (mToLiveBtn != null) mToLiveBtn.setOnClickListener(this);

        if (mSeekBar != null) {
            mSeekBar.setAdapter(mVideoMarksAdapter);
            mSeekBar.setOnSeekBarChangeListener(this);
            // The max is fixed at 2000, and all position math scales by getMax.
            mSeekBar.setMax(SEEK_BAR_MAX);
            mSeekBar.resetThumbOffset();
        }

        if(mTopBarBigPlayTab != null) mTopBarBigPlayTab.setOnCheckedChangeListener(this);
        if(mTopBarTimeLineTab != null) mTopBarTimeLineTab.setOnCheckedChangeListener(this);

        mRewindBtn = findViewById(mControllerResources.id.rewind);
        if (null != mRewindBtn) mRewindBtn.setOnClickListener(this);

        mForwardBtn = findViewById(mControllerResources.id.forward);
        if (null != mForwardBtn) mForwardBtn.setOnClickListener(this);
        
        mClosedCaption = (CheckBox) findViewById(mControllerResources.id.closedCaption);
        if (mClosedCaption != null) {
            setClosedCaptionEnabled(false);
            // Checking selects channel 1 and unchecking selects channel 0, which also clears the
            // displayed caption.
            mClosedCaption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectClosedCaption(isChecked ? 1 : 0);
                }
            });
        }
        
        mDebugBox = (CheckBox)findViewById(mControllerResources.id.debugBtn);
        if (mDebugBox != null) {
            // The box is always hidden; its checked state comes from the stored debug mode and
            // stops auto-hide in showControlBar.
            mDebugBox.setVisibility(View.GONE);
            boolean isDebugMode = VideoDebugHelper.isDebugMode(getContext());
            mDebugBox.setChecked(isDebugMode);
            mDebugBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                // Flips the stored debug mode by reading the current value and writing its
                // negation, without using isChecked.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Context context = getContext();
                    VideoDebugHelper.notifyModeChanged(getContext());
                    boolean isDebugMode = VideoDebugHelper.isDebugMode(context);
                    VideoDebugHelper.setDebugMode(context, !isDebugMode);
                }
            });
        }
    }

    private void setBitrateTxt(long streamBandwidth) {
        TextView bt = getBitrateTextView();
        if (bt != null) {
            String btValue;
            if (streamBandwidth > 0) {
                btValue = String.valueOf(streamBandwidth / 1000);
            } else {
                btValue = mVideoResource.mAutoBitrate;
            }
            bt.setText(btValue);
        }
    }

    /**
     * Uses mBitrate itself when it is a TextView (Button is a subclass); otherwise it looks up the
     * bitrateText child. mBitrate must not be null.
     */
    public TextView getBitrateTextView() {
        TextView bt = (mBitrate instanceof TextView) || (mBitrate instanceof Button) ? (mBitrate instanceof TextView) ? (TextView) mBitrate : (Button) mBitrate
                : (TextView) mBitrate.findViewById(mControllerResources.id.bitrateText);
        return bt;
    }

    /**
     * Notifies listeners, stores the bandwidth through VideoHelpUtil, then asks the view to
     * switch. Both lists use 0 for their auto choice.
     */
    private void switchTo(int newBandwith) {
        if (mVideoView != null) {
            toggleManualChangedBitrate(newBandwith);
            VideoHelpUtil.setBandwidth(getContext(), newBandwith);
            mVideoView.setBandwidth(newBandwith);
        }
    }

    /**
     * Linear search by bandwidth that returns the first match, so duplicates resolve to the
     * earliest entry; returns -1 when nothing matches.
     */
    private int getIndexAfterMbrListSorted(ArrayList<MbrStream> mbrStreamList, int defBandwidth) {
        int result = -1;
        int length = mbrStreamList.size();

        for (int i = 0; i < length; i++) {
            if (mbrStreamList.get(i).bandwidth == defBandwidth) {
                return i;
            }
        }

        return result;
    }

    private void setWaitingViewVisibile(boolean isVisible) {
        if (mLoadingVideo != null ) mLoadingVideo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The items come from the stream list at first click, including any auto entry added by the
     * popup adapter. The preselected row is found by matching bandwidth, and the last match wins.
     */
    private AlertDialog createMbrDialog(final MbrInformation mbrInformation, final int index, final boolean supportAuoMbr) {
        Context context = getContext();
        final ArrayList<MbrStream> streamsList = mbrInformation.mbrStreams;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(mVideoResource.mVideoQuality);
        int listSize = streamsList.size();
        String btValue;
        int newIndex;

        int defBandwidth = 0;
        int length = listSize;
        if (index >= 0) {
            defBandwidth = streamsList.get(index).bandwidth;
        } else if (index < 0 && !supportAuoMbr) {
            defBandwidth = mbrInformation.autoMbrStream.bandwidth;
        }

        newIndex = index;
        final String[] items = new String[length];
        for (int i = 0; i < length; i++) {
            int streamBandwidth = streamsList.get(i).bandwidth;
            if (streamBandwidth == 0) {
                btValue = mVideoResource.mAutoBitrate;
            } else {
                btValue = String.valueOf(streamBandwidth / 1000) + " " + mVideoResource.mBitrateSuffix;
            }
            // A zero-bandwidth auto entry can also match when defBandwidth stays 0, which happens
            // when index is negative and auto-MBR is supported.
            if (defBandwidth == streamBandwidth) {
                newIndex = i;
            }
            items[i] = btValue;
        }

        builder.setSingleChoiceItems(items, newIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mVideoView != null) {
                    // With auto-MBR the first row means auto and sends 0; every other row sends
                    // its own bandwidth.
                    int newBandwith = (which == 0 && supportAuoMbr) ? 0 : streamsList.get(which).bandwidth;
                    switchTo(newBandwith);
                    setBitrateTxt(newBandwith);
                }

                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * A no-argument Handler uses the looper of the thread that constructs the controller, and all
     * three message types are handled on that thread.
     */
    @SuppressLint({
            "HandlerLeak", "HandlerLeak"
    })
    private class ControllerHandler extends Handler {
        // Skip size in milliseconds for the rewind and forward buttons.
        private static final int DEFAULT_SEEKING_POSITION = 1000 * 10;
        private static final long DEFAULT_UPDATE_DURATION = 500;
        private final int MSG_FADE_OUT = 1;
        private final int MSG_UPDATE = 2;
        private final int MSG_OPERTATION_SEEK = 4;
        // Holds the direction of the last skip request. A later postSeek overwrites it before the
        // debounced message fires.
        private int mSeekingPosition;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hideControlBar();
                    break;
                // Self-rescheduling loop: each tick samples the position, feeds the buffering
                // monitor for on-demand streams and posts itself again after 500 ms. It stops when
                // the view is unbound or updateControlBar(false) removes the pending tick.
                case MSG_UPDATE:
                    if (mVideoView != null) {
                        if (!mDragging) {
                            mCurrentPosition = setProgress();
                        } else {
                            mCurrentPosition = mVideoView.getCurrentPosition();
                        }

                        if (mBufferingMonitor != null && !mIsLiveStream){
                            mBufferingMonitor.checkBuffering(mCurrentPosition);
                        }

                        sendMessageDelayed(obtainMessage(MSG_UPDATE), DEFAULT_UPDATE_DURATION);
                    }
                    break;
                case MSG_OPERTATION_SEEK:
                    if (mVideoView != null) {
                        // A target at or below 0 on rewind seeks to 0; for example, 5000 - 10000
                        // seeks to 0.
                        int seekTo = mVideoView.getCurrentPosition() + mSeekingPosition;
                        if (seekTo > 0) {
                            mVideoView.seekTo(seekTo);
                        } else if (mSeekingPosition <= 0) {
                            mVideoView.seekTo(0);
                        }
                    }
                    break;
            }
        }

        // Replaces any pending hide; a delay of zero or less only cancels.
        private void postHideControlBar(final long delayMillis) {
            final Message msg = obtainMessage(MSG_FADE_OUT);
            removeMessages(MSG_FADE_OUT);
            if (delayMillis > 0) sendMessageDelayed(msg, delayMillis);
        }

        // Removing the pending tick first keeps just one loop running, even when it is restarted
        // while already active.
        private void updateControlBar(final boolean show) {
            removeMessages(MSG_UPDATE);
            if (show) sendEmptyMessage(MSG_UPDATE);
        }

        private void postSeek(final boolean asc) {
            if (asc) {
                mSeekingPosition = DEFAULT_SEEKING_POSITION;
            } else {
                mSeekingPosition = -DEFAULT_SEEKING_POSITION;
            }

            removeMessages(MSG_OPERTATION_SEEK);
            sendEmptyMessageDelayed(MSG_OPERTATION_SEEK, 300);
        }
    }

    /**
     * Wraps a PopupWindow that holds a ListView of streams. Creating it changes the
     * MbrInformation's list through the adapter.
     */
    private class PopupWindowsHolder {
        private static final int TYPE_MIDDLE = 1;
        private static final int TYPE_RIGHT = 2;
        private static final int TYPE_LEFT = 3;
        private PopupWindow mPopupWindow;
        private int mBackgroundResource;
        private PopupWindowsAdapter mAdapter;

        public PopupWindowsHolder(MbrInformation mbrInformation, final int dufaultBandwidth) {
            initPopupWindwos(mbrInformation, dufaultBandwidth);
        }

        /**
         * Opening shows the bar with delay 0, which cancels auto-hide while the list is open;
         * dismissal sets the 5000 ms hide again through the dismiss listener.
         */
        public void togglePopupWindow(final View anchorView) {
            if (mPopupWindow.isShowing()) {
                dismissPopupWindow();
            } else {
                showControlBar(0);
                int[] coordinate = new int[2];
                anchorView.getLocationInWindow(coordinate);

                int offSetX = getOffsetX();
                int offSetY = getOffsetY();

                // If the anchor's x is at least the popup width, the popup's right edge lines up
                // with the anchor's right edge; otherwise its left edges line up. Either way it
                // sits above the anchor. Example: anchor x 600, width 80, popup 300 gives
                // 600-300+80 = 380 plus the offset.
                if (coordinate[0] >= mPopupWindow.getWidth()) {
                    resetBackgroundIfNeeded(TYPE_RIGHT);
                    coordinate[0] = (coordinate[0] - mPopupWindow.getWidth() + anchorView.getWidth()) + offSetX;
                    mPopupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, coordinate[0], coordinate[1] - mPopupWindow.getHeight() + offSetY);
                } else {
                    resetBackgroundIfNeeded(TYPE_LEFT);
                    mPopupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, coordinate[0] + offSetX, coordinate[1] - mPopupWindow.getHeight() + offSetY);
                }
            }
        }

        public boolean isShowing() {
            return mPopupWindow.isShowing();
        }

        public void dismissPopupWindow() {
            mPopupWindow.dismiss();
        }

        public PopupWindowsAdapter getAdapter() {
            return mAdapter;
        }

        /**
         * The left and right backgrounds are optional: a non-positive id keeps the current one. A
         * drawable is loaded only when the resource actually changes.
         */
        private void resetBackgroundIfNeeded(int type) {
            switch (type) {
                case TYPE_LEFT:
                    if (mBackgroundResource == mControllerResources.drawable.popupWindowsBackground_left || mControllerResources.drawable.popupWindowsBackground_left <= 0) {
                        return;
                    }
                    mBackgroundResource = mControllerResources.drawable.popupWindowsBackground_left;
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(mBackgroundResource));
                    break;
                case TYPE_RIGHT:
                    if (mBackgroundResource == mControllerResources.drawable.popupWindowsBackground_right || mControllerResources.drawable.popupWindowsBackground_right <= 0) {
                        return;
                    }
                    mBackgroundResource = mControllerResources.drawable.popupWindowsBackground_right;
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(mBackgroundResource));
                    break;
                case TYPE_MIDDLE:
                    if (mBackgroundResource == mControllerResources.drawable.popupWindowsBackground) {
                        return;
                    }
                    mBackgroundResource = mControllerResources.drawable.popupWindowsBackground;
                    mPopupWindow.setBackgroundDrawable(getResources().getDrawable(mBackgroundResource));
                    break;
            }

        }

        private void initPopupWindwos(final MbrInformation mbrInformation, final int dufaultBandwidth) {
            Resources res = getResources();

            mPopupWindow = new PopupWindow(getContext());
            ListView popupList = new ListView(getContext());
            mAdapter = new PopupWindowsAdapter(mbrInformation, dufaultBandwidth);
            popupList.setAdapter(mAdapter);
            popupList.setCacheColorHint(0);
            popupList.setDividerHeight(0);

            mPopupWindow.setWidth(res.getDimensionPixelSize(mControllerResources.resource.popupWindowsWidth));
            mPopupWindow.setHeight(res.getDimensionPixelSize(mControllerResources.resource.popupWindowsHeight));
            mPopupWindow.setFocusable(true);
            mBackgroundResource = mControllerResources.drawable.popupWindowsBackground;
            mPopupWindow.setBackgroundDrawable(res.getDrawable(mBackgroundResource));
            mPopupWindow.setContentView(popupList);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    showControlBar(DELAY_HIDE_CONTROL_BAR);
                }
            });
        }

        private int getOffsetX() {
            // The offset is 0 unless a positive dimension id is configured; the same holds for Y.
            int offsetX = mControllerResources.resource.popupWindowsOffsetX > 0 ? getResources().getDimensionPixelSize(mControllerResources.resource.popupWindowsOffsetX) : 0;
            return offsetX;
        }

        private int getOffsetY() {
            int offsetY = mControllerResources.resource.popupWindowsOffsetY > 0 ? getResources().getDimensionPixelSize(mControllerResources.resource.popupWindowsOffsetY) : 0;
            return offsetY;
        }

        /**
         * Binds rows to the shared stream list and keeps the currently selected bandwidth, which
         * decides the highlighted row.
         */
        private class PopupWindowsAdapter extends BaseAdapter implements View.OnClickListener {
            private final int DEFAULT_BANDWIDTH = 0;
            private final LayoutInflater mInflater;
            private final Resources mResources;
            private int mCurrentBandwidth;
            private final MbrInformation mMbrStreamInfo;

            public PopupWindowsAdapter(MbrInformation information, final int defaultBandwidth) {
                // A null MbrInformation throws here, so the holder is never built without a stream
                // list.
                if (information == null) throw new NullPointerException("MbrInformation can not be null.");
                mResources = getResources();
                mInflater = LayoutInflater.from(getContext());
                mCurrentBandwidth = defaultBandwidth;
                // Puts a zero-bandwidth auto entry at the head of the caller's list when auto-MBR
                // is supported. The list is shared, so the dialog built later sees that entry too.
                if (mVideoView.isSupportAutoMbr()) {
                    information.mbrStreams.add(0, new MbrStream(null, DEFAULT_BANDWIDTH));
                }
                mMbrStreamInfo = information;
            }

            @Override
            public int getCount() {
                return mMbrStreamInfo.size();
            }

            @Override
            public MbrStream getItem(int position) {
                return mMbrStreamInfo.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdapterHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(mControllerResources.layout.popupWindowsLayout, parent, false);
                    holder = new AdapterHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AdapterHolder) convertView.getTag();
                }

                int streamBandwidth = mMbrStreamInfo.get(position).bandwidth;
                // Each row is reset to the unselected look before binding, because a recycled row
                // may still carry the selected look from another position.
                holder.setChildToNotFocusState();
                holder.setBitrate(streamBandwidth);
                if (mCurrentBandwidth == streamBandwidth) {
                    holder.setChildToFocusState();
                }
                convertView.setOnClickListener(this);
                return convertView;
            }

            @Override
            public void onClick(View v) {
                // Dismisses the popup first, then switches only if a different bandwidth was
                // picked; the new value becomes the highlighted row next time.
                mPopupWindowHolder.dismissPopupWindow();
                AdapterHolder holder = (AdapterHolder) v.getTag();
                if (mCurrentBandwidth != holder.bandwidth) {
                    mCurrentBandwidth = holder.bandwidth;
                    switchTo(mCurrentBandwidth);
                    setBitrateTxt(mCurrentBandwidth);
                }
            }

            private class AdapterHolder {
                public final TextView bitrate;
                public final RadioButton box;
                public final View seperatorFocus;
                public int bandwidth;

                public AdapterHolder(View view) {
                    bitrate = (TextView) view.findViewById(mControllerResources.id.popupWindowsBitrate);
                    box = (RadioButton) view.findViewById(mControllerResources.id.popupWindowsBitrateCkeckBox);
                    seperatorFocus = view.findViewById(mControllerResources.id.popupWindowsBitrateSeperator);
                }

                public void setChildToNotFocusState() {
                    bitrate.setTextColor(mResources.getColorStateList(mControllerResources.drawable.popupWindowsBitrateTextDrawable));
                    box.setChecked(false);
                    seperatorFocus.setVisibility(View.GONE);
                }

                public void setChildToFocusState() {
                    bitrate.setTextColor(mControllerResources.color.popupWindowsBitrateTextFocus);
                    box.setChecked(true);
                    seperatorFocus.setVisibility(View.VISIBLE);
                }

                public void setBitrate(int streamBandwidth) {
                    bandwidth = streamBandwidth;

                    String btValue;
                    if (streamBandwidth <= 0) {
                        btValue = mResources.getString(mControllerResources.string.autoBitrate);
                    } else {
                        // For example, 800000 shows "800/" followed by the suffix string; zero or
                        // less shows the auto text.
                        btValue = String.valueOf(streamBandwidth / 1000) + "/" + mResources.getString(mControllerResources.string.bitrateSuffix);
                    }
                    bitrate.setText(btValue);
                }
            }
        }
    }

    /**
     * Marks show only when they are enabled globally through setMarksEnabled and this stream
     * allowed them in onCompletePrepared.
     */
    private class VideoMarksAdapter implements MarkableSeekBar.IMarksAdapter {
        private static final int OFFSET = 15;

        private int mDuration;
        private boolean mEnabled;
        private IMark[] mMarks;
        private SparseArray<Drawable> mDrawables;
        private int mOffset;

        @Override
        public boolean isEnabled() {
            return mMarksEnabled && mEnabled;
        }

        @Override
        public int getCount() {
            return mMarks != null ? mMarks.length : 0;
        }

        @Override
        public Drawable getMark(int location) {
            // Drawables are cached per type. A type whose resource id is not positive is never
            // cached and is looked up again on each call.
            int type = mMarks[location].getType();
            Drawable d = null;
            if (mDrawables == null) {
                mDrawables = new SparseArray<Drawable>();
            } else {
                d = mDrawables.get(type);
            }
            if (d == null) {
                int resId = getMarkResource(type);
                if (resId > 0) {
                    d = getResources().getDrawable(resId);
                    mDrawables.put(type, d);
                }
            }
            return d;
        }

        @Override
        public int getPosition(int location, int totalLength) {
            int pos = -1;
            if (mDuration > 0) {
                float time = mMarks[location].getTime();
                if (time >= 0.0f) {
                    // The position along the bar is proportional to time over duration: time 30000
                    // of 120000 on a 400 px bar gives 100. A negative time or a non-positive
                    // duration gives -1.
                    pos = (int) ((time / mDuration) * totalLength);
                }
            }
            return pos;
        }

        @Override
        public int getOffset(int drawableHeight) {
            // 15 dp is converted to pixels once and cached, so a density of 2 gives 30;
            // drawableHeight is ignored.
            if (mOffset <= 0) {
                mOffset = (int) (OFFSET * getResources().getDisplayMetrics().density);
            }
            return mOffset;
        }

        @Override
        public View getPopupContent(View seekBar, int location, MarkableSeekBar.PopupLocation popupLocation) {
            return getMarkPopupContent(seekBar, mMarks[location], popupLocation);
        }
    }

    /**
     * Strings are resolved once at construction, so later locale or resource changes do not reach
     * them.
     */
    private final class Resource {
        private final ControllerAnimation mAnimation;
        private final String mNoneTime;
        private final String mAutoBitrate;
        private final String mBitrateSuffix;
        private final String mVideoQuality;
        private final String mLiveTime;
        private final String mVideoLoading;

        public Resource(Context context, ControllerResources controllerResources) {
            mNoneTime = ControllerResources.getString(context, controllerResources.string.noneTime);
            mLiveTime = ControllerResources.getString(context, controllerResources.string.liveTime);
            mAutoBitrate = ControllerResources.getString(context, controllerResources.string.autoBitrate);
            mVideoLoading = ControllerResources.getString(context, controllerResources.string.videoLoading);
            mVideoQuality = ControllerResources.getString(context, controllerResources.string.videoQuality);
            mBitrateSuffix = ControllerResources.getString(context, controllerResources.string.bitrateSuffix);
            mAnimation = new ControllerAnimation();
            mAnimation.setShowAnimation(context, controllerResources.anim.showAnim); 
            mAnimation.setShowFromTopAnimation(context, controllerResources.anim.topShowAnim);
            mAnimation.setHideAnimation(context, controllerResources.anim.hideAnim);
            mAnimation.setHideFromTopAnimation(context, controllerResources.anim.topHideAnim);
        }
    }

    /**
     * In popup mode a click toggles the shared holder. In dialog mode one dialog is built lazily
     * from the list, index and auto flag captured at construction.
     */
    private class BitrateListener implements View.OnClickListener {
        public static final int TYPE_POPUP_WINDOW = 1;
        public static final int TYPE_DIALOG = 2;
        private int mType;
        private int mIndex;
        private boolean mIsSupportAutoBT;
        private MbrInformation mMbrInfor;

        public BitrateListener(int type) {
            mType = type;
        }

        public BitrateListener(int type, MbrInformation mbrInformation, int index, boolean isSupportAutoBT) {
            mType = type;
            mIndex = index;
            mIsSupportAutoBT = isSupportAutoBT;
            mMbrInfor = mbrInformation;
        }

        @Override
        public void onClick(View view) {
            switch (mType) {
                case TYPE_POPUP_WINDOW:
                    // Refreshes the rows so the highlight matches the current bandwidth before the
                    // popup is shown.
                    mPopupWindowHolder.getAdapter().notifyDataSetChanged();
                    mPopupWindowHolder.togglePopupWindow(view);
                    break;
                case TYPE_DIALOG:
                    if (mMbrDialog == null) {
                        mMbrDialog = createMbrDialog(mMbrInfor, mIndex, mIsSupportAutoBT);
                    }
                    if (mMbrDialog != null && !mMbrDialog.isShowing()) mMbrDialog.show();
                    break;
            }
        }
    }
}
