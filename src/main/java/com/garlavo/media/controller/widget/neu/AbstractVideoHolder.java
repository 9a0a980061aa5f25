/*
 * Connects a VideoView with a video controller and reports the playback lifecycle to a QoS
 * tracker. Controller state callbacks are turned into tracker status events, while the inner
 * QosNeuPlayer reads bitrate, play time, dropped frames, bytes loaded and stream length from the
 * view for the tracker that createTracker builds. A broadcast receiver, registered and
 * unregistered through the activity hooks, delivers screen actions that pause and resume playback,
 * plus a debug action that toggles an overlay. The view and controller are wired either by the
 * deprecated constructor through overridable find methods or by initialize(). Events are recorded
 * only once setVideoRequest or the request constructor has created a tracker.
 */
package com.garlavo.media.controller.widget.neu;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlavo.media.controller.bean.BaseVideoRequest;
import com.garlavo.media.controller.receiver.VideoPlayerReceiver;
import com.garlavo.media.controller.util.BaseVideoUtil;
import com.garlavo.media.controller.util.VideoHelpUtil;
import com.garlavo.media.core.bean.MediaStatus;
import com.garlavo.media.core.widget.VideoView;
import com.garlavo.media.qos.NLQosFactory;
import com.garlavo.media.qos.NLQosTracker;
import com.garlavo.media.qos.bean.CONST;

public class AbstractVideoHolder implements AbstractBaseVideoController.OnVideoStateChanged, VideoPlayerReceiver.IVideoPlayerActionReceiver, VideoDebugHelper.IDebugViewTouchEvent {

    private final String TAG = AbstractVideoHolder.class.getSimpleName();

    protected VideoView mVideoView;
    protected AbstractBaseVideoController mController;

    private BaseVideoRequest mVideoRequest;
    private KeyguardManager mKeyguardManager;
    private VideoPlayerReceiver mVideoReceiver;
    private VideoDebugHelper mVideoDebugHelper;
    private QosNeuPlayer mNeuPlayer;
    /**
     * mHasPrepared is set on PREPARED and cleared on completion, release and error, and it selects
     * the branch taken for screen actions; mIsPlaying remembers whether playback was running when
     * the screen went off.
     */
    private boolean mHasPrepared = false, mIsPlaying;
    private NLQosTracker mQosTracker;
    /**
     * First extra of VIDEO_RELEASE, or 0 when none is given.
     */
    private int mReleasePosition;

    public AbstractVideoHolder() {
        // With a null request no tracker exists until setVideoRequest is called.
        this(null);
    }

    @Deprecated
    public AbstractVideoHolder(BaseVideoRequest videoRequest) {
        this.mVideoRequest = videoRequest;

        // These overridable hooks run from the superclass constructor, before a subclass's own
        // field initializers, and by default they return null.
        this.mVideoView = findVideoView();
        this.mController = findVideoController();

        // Wiring happens here only when both hooks return objects; otherwise initialize() has to
        // do it.
        if (this.mVideoView != null && this.mController != null) {
            this.mNeuPlayer = new QosNeuPlayer(mVideoView);
            this.mKeyguardManager = (KeyguardManager) mVideoView.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            this.mController.setOnVideoStateChangedListener(this);

            VideoDebugHelper.VideoDebugViewResource debugViewRes = findVideoDebugView();
            // The debug helper is created only for a resource with a positive view id.
            if (debugViewRes != null && debugViewRes.neuVideoDebugViewID > 0) {
                this.mVideoDebugHelper = new VideoDebugHelper(this.mController, findVideoDebugView());
                mVideoDebugHelper.setDebugViewTouchEventListener(this);
            }

            // The view is configured with the SDK level and the provider flag before the
            // controller is attached.
            VideoHelpUtil.initVideoView(this.mVideoView, this.getNLPlayerSupportSDK(), this.isAlwaysUseGarlavoProvider());
            this.mVideoView.setController(this.mController);
        }

        if (videoRequest != null) {
            // The tracker is created after mNeuPlayer, so the factory receives the player built
            // above.
            mQosTracker = createTracker(videoRequest);
        }
    }

    public void initialize(VideoView videoView, AbstractBaseVideoController controller) {
        this.mVideoView = videoView;
        this.mController = controller;

        // A keyguard manager obtained earlier is reused.
        if (this.mKeyguardManager == null) {
            this.mKeyguardManager = (KeyguardManager) mVideoView.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        }

        // A new player is built on every call, and createTracker hands the factory whichever
        // instance exists at that time, so setVideoRequest should follow initialize().
        this.mNeuPlayer = new QosNeuPlayer(mVideoView);
        this.mController.setOnVideoStateChangedListener(this);

        VideoDebugHelper.VideoDebugViewResource debugViewRes = findVideoDebugView();
        if (debugViewRes != null && debugViewRes.neuVideoDebugViewID > 0) {
            this.mVideoDebugHelper = new VideoDebugHelper(this.mController, findVideoDebugView());
            mVideoDebugHelper.setDebugViewTouchEventListener(this);
        }

        VideoHelpUtil.initVideoView(this.mVideoView, this.getNLPlayerSupportSDK(), this.isAlwaysUseGarlavoProvider());
        this.mVideoView.setController(this.mController);
    }

    @Override
    public void onVideoUpdated(int percent, int position, int duration) {
        // The debug overlay refreshes on progress ticks only when a helper exists and reports it
        // can update.
        if (this.mVideoDebugHelper != null && this.mVideoDebugHelper.canUpdate()) {
            this.mVideoDebugHelper.update(mVideoView);
        }
    }

    @Override
    public void onVideoStateChanged(AbstractBaseVideoController.VIDEO_STATE state, int... extras) {
        // Extras are passed to the tracker as received, except for release and info, which are
        // unpacked below.
        switch (state) {
            case VIDEO_BITRATE_MANUAL: {
                onEventStatus(CONST.STATUS.BANDWIDTH_MANUAL, extras);
                break;
            }

            case VIDEO_OPEN: {
                onEventStatus(CONST.STATUS.OPEN);
                break;
            }

            case VIDEO_PREPARED: {
                mHasPrepared = true;
                onEventStatus(CONST.STATUS.PREPARED);
                break;
            }

            case VIDEO_COMPLETION: {
                mHasPrepared = false;
                onEventStatus(CONST.STATUS.COMPLETION, extras);
                break;
            }

            case VIDEO_RELEASE: {
                mHasPrepared = false;
                // For example, extras {12000} record 12000, and an empty or null array records 0.
                mReleasePosition = extras != null && extras.length > 0 ? extras[0] : 0;
                onEventStatus(CONST.STATUS.RELEASE, mReleasePosition);
                break;
            }

            case PLAYER_FULLSCREEN: {
                onFullscreen(true);
                break;
            }

            case PLAYER_FULLSCREEN_OFF: {
                onFullscreen(false);
                break;
            }

            case VIDEO_BUFFERING_START: {
                onEventStatus(CONST.STATUS.BUFFERING_START, extras);
                break;
            }

            case VIDEO_BUFFERING_END: {
                onEventStatus(CONST.STATUS.BUFFERING_STOP, extras);
                break;
            }

            case VIDEO_ERROR: {
                mHasPrepared = false;
                onEventStatus(CONST.STATUS.ERROR, extras);
                break;
            }

            case VIDEO_INFO: {
                // extras[0] is passed as what and extras[1] as extra, with -1 when absent, so
                // {701} calls onInfo(701, -1); an empty array is ignored.
                if (extras != null && extras.length > 0) {
                    int extra = extras.length > 1 ? extras[1] : -1;
                    onInfo(extras[0], extra);
                }
                break;
            }
        }
    }

    @Override
    public void onDebugViewTouchEvent() {
        mController.toggleControlBarVisiblity();
    }

    @Override
    public void onReceive(String action) {
        Log.i(TAG, action);
        if (action != null) {
            // Only this exact action toggles the debug overlay; every other non-null action goes
            // to the screen handler.
            if (action.equals("com.garlavo.media.controller.receiver.videodebug")) {
                if (this.mVideoDebugHelper != null && this.mVideoDebugHelper != null) {
                    this.mVideoDebugHelper.toggleDebugOverlay();
                }
            } else {
                onReceiveScreenAction(action);
            }
        }
    }

    public void openVideo() {
        BaseVideoUtil.openVideo(mVideoView, this.mVideoRequest);
    }

    public void pause() {
        this.mVideoView.pause();
    }

    public void resume() {
        this.mVideoView.resume();
    }

    public void releaseVideo() {
        this.mVideoView.releaseCompletely();
    }

    public void releaseVideo(String extraMessage) {
        this.mVideoView.releaseCompletely();
        if (extraMessage != null) {
            this.mController.setExtraMessage(extraMessage);
        }
    }

    /**
     * The instance is kept so that unRegisterReceiver can pass the same receiver back.
     */
    public void registerReceiver(Context context) {
        this.mVideoReceiver = new VideoPlayerReceiver(this);
        VideoPlayerReceiver.register(context, mVideoReceiver);
    }

    public void unRegisterReceiver(Context context) {
        VideoPlayerReceiver.unRegister(context, mVideoReceiver);
        this.mVideoReceiver = null;
    }

    public void setVideoRequest(BaseVideoRequest videoRequest) {
        // A running tracker is stopped before it is replaced, so two trackers never run at once.
        if (mQosTracker != null && mQosTracker.isRunning()) {
            mQosTracker.stop();
        }

        this.mVideoRequest = videoRequest;
        mQosTracker = createTracker(videoRequest);
    }

    public void setExtraMessage(String extraMessage) {
        this.mController.setExtraMessage(extraMessage);
    }

    public void setFullScreen(boolean isFullscreen) {
        this.mController.setFullScreen(isFullscreen);
    }

    public boolean isFullScreen() {
        return this.mController != null && this.mController.isFullScreen();
    }

    public boolean isPlaying() {
        return this.mVideoView != null && this.mVideoView.isPlaying();
    }

    public boolean isInPlaybackState() {
        return this.mVideoView != null && this.mVideoView.isInPlaybackState();
    }

    public void onActivityPause() {
        onEventStatus(CONST.STATUS.ACTIVITY_PAUSE);
    }

    public void onActivityResume() {
        onEventStatus(CONST.STATUS.VIDEO_RESUME_FAILED);
        onEventStatus(CONST.STATUS.ACTIVITY_RESUME);
    }

    @Deprecated
    public void onActivityCreate(Context context) {
        this.registerReceiver(context);
    }

    /**
     * The destroy event is sent before the receiver is unregistered.
     */
    public void onActivityDestroy(Context context) {
        onEventStatus(CONST.STATUS.ACTIVITY_DESTROY);
        this.unRegisterReceiver(context);
    }

    @Deprecated
    protected VideoDebugHelper.VideoDebugViewResource findVideoDebugView() {
        return null;
    }

    /**
     * Used only by the deprecated constructor; the null default leaves the view and controller
     * unset.
     */
    @Deprecated
    protected VideoView findVideoView() {
        return null;
    }

    @Deprecated
    protected AbstractBaseVideoController findVideoController() {
        return null;
    }

    @Deprecated
    protected boolean isAlwaysUseGarlavoProvider() {
        return false;
    }

    /**
     * Passed to the tracker as its user id; null unless overridden.
     */
    protected String getUserID() {
        return null;
    }

    @Deprecated
    protected int getNLPlayerSupportSDK() {
        return VideoHelpUtil.getGarlavoPlayerSupportSDK();
    }

    /**
     * Hook for VIDEO_INFO; it does nothing by default.
     */
    protected void onInfo(int what, int extra) {

    }

    /**
     * The tracker receives the same FULLSCREEN event whether fullscreen is being turned on or off.
     */
    protected void onFullscreen(boolean isfullscreen) {
        onEventStatus(CONST.STATUS.FULLSCREEN);
    }

    protected void onReceiveScreenAction(String screenAction) {
        if (Intent.ACTION_SCREEN_OFF.equals(screenAction)) {
            // Before preparation rendering is switched off; after it, playback is paused and the
            // playing state is remembered.
            if (!mHasPrepared) {
                mVideoView.setVideoEnabled(false);
            } else {
                mIsPlaying = mVideoView.isPlaying();
                if (mIsPlaying) {
                    mVideoView.pause();
                }
            }
        } else if ((Intent.ACTION_SCREEN_ON.equals(screenAction) && this.mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode())
                || Intent.ACTION_USER_PRESENT.equals(screenAction)) {
            // Screen-on counts only when the keyguard is not restricting input, while user-present
            // always counts; playback resumes only if it was playing at screen-off and is not
            // playing now.
            if (!mHasPrepared) {
                mVideoView.setVideoEnabled(true);
            } else {
                if (mIsPlaying && !mVideoView.isPlaying()) {
                    mVideoView.resume();
                }
            }
        }
    }

    private void onEventStatus(CONST.STATUS status, int... extra) {
        // Events are dropped while no tracker exists.
        if (mQosTracker != null) {
            mQosTracker.onEvent(status, extra);
        }
    }

    private NLQosTracker createTracker(BaseVideoRequest request) {
        NLQosTracker tracker = null;
        NLQosFactory factory = NLQosFactory.getInstance();

        // If there is no factory the result is null, and with a null request the factory is
        // neither cleared nor filled before create().
        if (factory != null) {
            if (request != null) {
                factory.clearInfo();
                factory.setStreamURL(request.getVideoUrl())
                    .setStreamType(request.isVideoLive())
                    .setFullscreen(request.isFullscreen())
                    .setUserID(getUserID())
                    .setNeuPlayer(mNeuPlayer);

                // Game fields take precedence over program fields; when neither id is set, only
                // the stream fields are set.
                if (request.getGameID() != null) {
                    factory.setGameID(request.getGameID())
                        .setGameDate(request.getGameDate())
                        .setHomeTeam(request.getHomeTeamName())
                        .setAwayTeam(request.getAwayTeamName());
                } else if (request.getProgramID() != null) {
                    factory.setProgID(request.getProgramID())
                        .setProgType(request.getProgramType());
                }
            }

            tracker = factory.create();
        }

        return tracker;
    }

    private class QosNeuPlayer implements INeuPlayer {

        private VideoView videoView;

        public QosNeuPlayer(VideoView videoView) {
            this.videoView = videoView;
        }

        @Override
        public int getBandwidth() {
            return 0;
        }

        @Override
        public int getBitrate() {
            if (videoView != null) {
                MediaStatus status = videoView.getMediaStatus();
                // Integer division by 1000, so 2,500,000 reports 2500.
                return status != null ? (status.streamBitrate / 1000) : 0;
            }
            return 0;
        }

        @Override
        public int getPlayTime() {
            int time = 0;
            if (videoView != null) {
                // data source type 2 is treated as a live stream
                boolean isLive = videoView.getDataSourceType() == 2;
                if (!isLive) {
                    // Integer division, so a position of 65400 reports 65.
                    time = videoView.getCurrentPosition() / 1000;
                } else {
                    long startTimestamp = 0;
                    long[] timestampRange = videoView.getTimestampRange();
                    if (timestampRange != null) {
                        startTimestamp = timestampRange[0];
                    }
                    // The first entry of the timestamp range, or 0 when there is none, is added
                    // before dividing, so position 5000 with start 1,000,000 reports 1005.
                    time = (int) ((videoView.getCurrentPosition() + startTimestamp) / 1000);
                }
            }
            return time;
        }

        @Override
        public int getDropFrame() {
            if (videoView != null) {
                MediaStatus status = videoView.getMediaStatus();
                return status != null ? status.droppedFrame : 0;
            }
            return 0;
        }

        @Override
        public long getBytesLoaded() {
            if (videoView != null) {
                MediaStatus status = videoView.getMediaStatus();
                return status != null ? status.downloadDataSize : 0;
            }
            return 0;
        }

        @Override
        public int getStreamLength() {
            // Duration divided by 1000 with integer division; 0 when there is no view.
            return videoView != null ? videoView.getDuration() / 1000 : 0;
        }

    }
}
