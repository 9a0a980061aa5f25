/*
 * A FrameLayout that plays video by forwarding almost every MediaControl call to a
 * MediaPlayerManager. It also builds the view stack: a surface view picked per decoder, a closed
 * caption drawer, a subtitle view, and an optional controller, advertisement and ad controller.
 * Player events come back through mMediaCallback, which rebuilds the surface on a decoder change,
 * updates the shared VideoMeasure and re-lays out the surface and caption views. The surface
 * callback binds and unbinds the surface with the manager. Fullscreen requests go to the manager
 * and return through MediaEventsListener. With fullscreen-on-landscape set, a rotation observer
 * drives fullscreen while the view is attached and shown.
 */
package com.garlavo.media.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.ScreenRotationManager;
import com.garlavo.media.control.assist.ScreenStateManager;
import com.garlavo.media.control.compat.SurfaceCompat;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.SubtitleRenderView;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * It is the <code>View</code> for video showing.
 */
public class VideoView extends FrameLayout implements MediaControl {
    public static final String TAG = "VideoView";

    /**
     * Aspect ratio modes read by VideoMeasure.measure; FILL only takes effect while fullscreen,
     * otherwise FIT-style letterboxing is used.
     */
    public static final int ASPECTRATIO_SCALE_ASPECT_FIT = 0;

    public static final int ASPECTRATIO_SCALE_ASPECT_FILL = 1;

    /**
     * Sentinel from setupSurfaceView meaning the decoder gets no surface view at all.
     */
    private static final int SURFACE_TYPE_NONE = -1;

    /**
     * Sentinel telling createSurfaceView to leave the holder's pixel format untouched.
     */
    private static final int SURFACE_FORMAT_NONE = -3;

    /**
     * States passed to refreshAdvertisement to pick how the advertisement view is sized, coloured
     * and shown.
     */
    private static final int AD_STATE_STARTED = 0;

    private static final int AD_STATE_PREPARED = 1;

    private static final int AD_STATE_STOPPED = 2;

    /**
     * Values for mWaitingScreenRotation: the orientation expected after fullscreen changed by
     * other means, during which rotation events do not toggle fullscreen.
     */
    private static final int WAITING_SCREEN_ROTATION_NONE = 0;

    private static final int WAITING_SCREEN_ROTATION_LANDSCAPE = 1;

    private static final int WAITING_SCREEN_ROTATION_PORTRAIT = 2;

    /**
     * Created once in initialize and never replaced, so every delegating method relies on it being
     * non-null after construction.
     */
    private MediaPlayerManager mMediaPlayerManager;

    private VideoController mVideoController;

    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Null when no view has been created yet or the current decoder maps to no surface type;
     * replaced on each decoder change or rebuildSurfaceView.
     */
    private VideoSurfaceView mVideoSurfaceView;

    /**
     * Hidden on release and shown again only when a closed caption channel is detected.
     */
    private VideoClosedCaptionDrawer mVideoClosedCaptionDrawer;

    private SubtitleRenderView mSubtitleRenderView;

    /**
     * Read only when a new surface view is created, so changing it affects the next surface, not
     * the current one.
     */
    private boolean mSurfaceViewSecure = true;

    /**
     * Passed to the VideoSurfaceView constructor; like the secure flag it applies only to surfaces
     * created later.
     */
    private boolean mSurfaceViewRequestFocus = true;

    private boolean mZorderMediaOverlay;

    /**
     * Tracks window attachment for updateRotationObserver; cleared before
     * super.onDetachedFromWindow runs.
     */
    private boolean mAttached;

    /**
     * Kept so that surfaces created later get the same scrolling setting as the current one.
     */
    private boolean mSupportScrolling;

    /**
     * Last known screen state, read on attach and updated by mScreenStateReceiver; one input to
     * innerSetMediaEnabled.
     */
    private boolean mScreenOn;

    /**
     * Guards against registering the screen receiver twice across repeated attach calls, and
     * against unregistering it when it was never registered.
     */
    private boolean mScreenStateReceiverRegistered;

    /**
     * Each screen on/off change recomputes whether media may run, since screen state is part of
     * that decision.
     */
    private final ScreenStateManager.ScreenStateReceiver mScreenStateReceiver = new ScreenStateManager.ScreenStateReceiver() {
        @Override
        public void onScreenStateChanged(boolean screenOn) {
            mScreenOn = screenOn;
            innerSetMediaEnabled();
        }
    };

    /**
     * The caller's wish from setMediaEnabled; the value sent to the manager may still be false
     * when the screen is off and no connection is enabled.
     */
    private boolean mRequestedMediaEnabled = true;

    /**
     * When true, device rotation drives fullscreen and fullscreen changes record an expected
     * orientation.
     */
    private boolean mFullScreenOnLandscape;

    /**
     * LinkedHashSet keeps callbacks in registration order and ignores a second add of the same
     * instance.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks
            = new LinkedHashSet<>();

    /**
     * Each hook runs the FullScreenManager behaviour first, then notifies every registered
     * callback in registration order.
     */
    private final FullScreenManager mFullScreenManager = new FullScreenManager(this) {
        @Override
        protected void onFullScreenSystemUiEnabled() {
            super.onFullScreenSystemUiEnabled();
            for (final FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiEnabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiDisabled() {
            super.onFullScreenSystemUiDisabled();
            for (final FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiDisabled();
            }
        }

        @Override
        protected void onFullScreenSystemUiShown() {
            super.onFullScreenSystemUiShown();
            for (final FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiShown();
            }
        }

        @Override
        protected void onFullScreenSystemUiHidden() {
            super.onFullScreenSystemUiHidden();
            for (final FullScreenSystemUiCallbacks callbacks : mFullScreenSystemUiCallbacks) {
                callbacks.onFullScreenSystemUiHidden();
            }
        }
    };

    /**
     * Created lazily by updateRotationObserver and kept afterwards; only enabled or disabled from
     * then on.
     */
    private RotationObserver mScreenRotationObserver;

    /**
     * -1 means unknown and 1 means portrait, as onFullScreenChanged labels them; any other value
     * is treated as landscape by onScreenRotationChanged.
     */
    private int mScreenRotation = -1;

    private int mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;

    /**
     * Reused for log messages to avoid a new buffer per surface change.
     */
    private StringBuffer mStringBuffer;

    /**
     * Sizing state shared by reference with the surface view and the caption drawer, so changes
     * here show up in both on their next measure.
     */
    private VideoMeasure mVideoMeasure;

    private AdvertisementController mAdvertisementController;

    /**
     * Each override does the view's own work first and then calls super, which passes the event on
     * through the base WrappedCallback that setCallback configures.
     */
    private final MediaControl.WrappedCallback mMediaCallback = new MediaControl.WrappedCallback() {
        @Override
        public void onDecoderChanged(int decoder) {
            // A decoder change can need a different surface type, so the surface view is rebuilt
            // before the event is forwarded.
            setupSurfaceView(decoder, mZorderMediaOverlay);
            super.onDecoderChanged(decoder);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            boolean fixSize = false;
            // On SDK 10 and below, decoders 2 and 3 (the ones given a normal surface with an RGBA
            // format in setupSurfaceView) also get the holder fixed to the video size.
            if (Build.VERSION.SDK_INT <= 10) {
                final int decoder = mMediaPlayerManager.getCurrentDecoder();
                fixSize = (decoder == 2
                        || decoder == 3);
            }
            setVideoSize(width, height, fixSize);
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            // Connection state is part of the media-enabled formula, so it is recomputed on every
            // connection change.
            innerSetMediaEnabled();
            super.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            // Marks the ad as started, which makes VideoMeasure report 1x1 and shrinks the surface
            // and caption drawer to one pixel at the bottom right. The ad view is made transparent
            // and tiny until it is prepared, and the ad controller is hidden.
            setAdvertisementStarted(true);
            refreshAdvertisement(advertisement, AD_STATE_STARTED);
            final AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.setVisibility(GONE);
            }
            super.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            // Once prepared, the ad view goes black and fills the player, and the ad controller is
            // bound to it and shown.
            refreshAdvertisement(advertisement, AD_STATE_PREPARED);
            final AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onBindAdvertisement(advertisement);
                controller.setVisibility(VISIBLE);
            }
            super.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            // Clearing the started flag restores match-parent, centered params on the surface and
            // caption drawer. The ad view is hidden, and the controller is unbound before it is
            // hidden.
            setAdvertisementStarted(false);
            refreshAdvertisement(advertisement, AD_STATE_STOPPED);
            final AdvertisementController controller = mAdvertisementController;
            if (controller != null) {
                controller.onUnbindAdvertisement();
                controller.setVisibility(GONE);
            }
            super.onAdvertisementStop(advertisement);
        }

        @Override
        public void onRelease(boolean openingMedia) {
            // Zero size makes the next measure fall back to the default size, and captions stay
            // hidden until a caption channel is detected again.
            setVideoSize(0, 0, false);
            mVideoClosedCaptionDrawer.setVisibility(GONE);
            super.onRelease(openingMedia);
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            mVideoClosedCaptionDrawer.setVisibility(VISIBLE);
            super.onClosedCaptionDetected(channel);
        }

        // Does nothing unless the size really changed; layout params are left as they are, and
        // only a relayout and redraw are requested.
        private void setVideoSize(int width, int height, boolean fixSize) {
            if (mVideoMeasure.setVideoSize(width, height)) {
                if (fixSize) {
                    final VideoSurfaceView surface = mVideoSurfaceView;
                    if (surface != null) {
                        final SurfaceHolder holder = surface.getHolder();
                        if (holder != null) {
                            holder.setFixedSize(width, height);
                        }
                    }
                }
                refreshLayout(false, true);
            }
        }

        private void setAdvertisementStarted(boolean started) {
            // Returns early when the flag is unchanged; otherwise forces the param hack, shrinking
            // the views when started and restoring full size when stopped.
            if (mVideoMeasure.setAdvertisementStarted(started)) {
                refreshLayout(true, !started);
            }
        }
    };

    /**
     * Connects surface lifetime to the player: creation hands the holder to the manager and
     * destruction unbinds it; size changes are only logged.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface created.");
            }
            mMediaPlayerManager.bindSurface(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                // The shared buffer is cleared by getStringBuffer, so the message holds only this
                // event.
                final StringBuffer stringBuffer = getStringBuffer();
                stringBuffer.append("Surface fixed size changed: ");
                stringBuffer.append(width);
                stringBuffer.append(" * ");
                stringBuffer.append(height);
                stringBuffer.append(".");
                MediaLog.d(TAG, stringBuffer);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.d(TAG, "Surface destroyed.");
            }
            mMediaPlayerManager.unbindSurface(false);
        }
    };


    public VideoView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Order matters: the screen state manager must exist before onAttachedToWindow calls
     * getInstance, and VideoMeasure must exist before the caption drawer is given it. The
     * callbacks must be in place before any media is opened.
     */
    private void initialize(Context context) {
        ScreenStateManager.createInstance(context);

        mVideoMeasure = new VideoMeasure();

        mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);
        // Fullscreen changes made on the manager come back through this listener to
        // onFullScreenChanged, so setFullScreen here takes effect only when the manager reports
        // it.
        bindListener(mMediaPlayerManager, new MediaEventsListener());
        mMediaPlayerManager.setCallback(mMediaCallback);

        // Use a black background when none is set or it is not opaque.
        if (getBackground() == null || !isOpaque()) {
            this.setBackgroundColor(Color.BLACK);
        }

        // The caption drawer goes in at index 0 and subtitles at 1, so subtitles draw above
        // captions; the surface view later goes in at index 0, under both.
        final VideoClosedCaptionDrawer ccDrawer = mVideoClosedCaptionDrawer =
                createClosedCaption(context, 0);
        mMediaPlayerManager.setClosedCaptionRender(ccDrawer.getRender());

        final SubtitleRenderView subtitle = mSubtitleRenderView = createSubtitle(context, 1);
        mMediaPlayerManager.setSubtitleRender(subtitle);
    }

    /**
     * Controllers and advertisements, including ones inflated from layout XML, are routed to their
     * setters, which add them with super.addView so this check is not hit again. A second instance
     * of any of these throws IllegalStateException, and the params passed in here are not used for
     * them. All other children are added normally.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
            throws IllegalStateException {
        if (child instanceof VideoController) {
            if (mVideoController != null) {
                throw new IllegalStateException("Controller is already set.");
            } else {
                setVideoController((VideoController) child);
            }
        } else if (child instanceof MediaAdvertisement) {
            if (getAdvertisement() != null) {
                throw new IllegalStateException("Advertisement is already set.");
            } else {
                setAdvertisement((MediaAdvertisement) child);
            }
        } else if (child instanceof AdvertisementController) {
            if (mAdvertisementController != null) {
                throw new IllegalStateException("AD Controller is already set.");
            } else {
                setAdvertisementController((AdvertisementController) child);
            }
        } else {
            super.addView(child, index, params);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view consumes every touch it receives whatever super
        // decides.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Screen state is read fresh on attach, because changes while detached were not received.
        ScreenStateManager screenStateManager = ScreenStateManager.getInstance();
        mScreenOn = screenStateManager.isScreenOn(true);
        innerSetMediaEnabled();
        if (!mScreenStateReceiverRegistered) {
            screenStateManager.registerScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = true;
        }
        // With mAttached now true, the rotation observer may be enabled if fullscreen-on-landscape
        // is set and the view is shown.
        updateRotationObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so that updateRotationObserver below sees the view as detached and
        // disables the observer.
        mAttached = false;
        super.onDetachedFromWindow();
        if (mScreenStateReceiverRegistered) {
            ScreenStateManager screenStateManager = ScreenStateManager.getInstance();
            screenStateManager.unregisterScreenStateReceiver(mScreenStateReceiver);
            mScreenStateReceiverRegistered = false;
        }
        updateRotationObserver();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown depends on ancestor visibility, so any visibility change re-checks whether
        // rotation should be observed.
        updateRotationObserver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Lets the fullscreen manager react to focus changes, for example to re-apply system UI
        // state.
        mFullScreenManager.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mMediaPlayerManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // The request is stored and combined with screen and connection state rather than applied
        // directly.
        mRequestedMediaEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setRequestHeaders(headers);
    }

    @Override
    public void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        mMediaPlayerManager.setRequestTimeout(connectionTimeout, readTimeout, readAllTimeout);
    }

    @Override
    public void setKeyRedirect(String rawKeyPattern, String redirectedKeyPattern) {
        mMediaPlayerManager.setKeyRedirect(rawKeyPattern, redirectedKeyPattern);
    }

    @Override
    public void setKeyRedirect(String rawKeyPattern, byte[] redirectedKey) {
        mMediaPlayerManager.setKeyRedirect(rawKeyPattern, redirectedKey);
    }

    @Override
    public void openMedia(MediaRequest request)
            throws NullPointerException {
        mMediaPlayerManager.openMedia(request);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long positionInMs) {
        mMediaPlayerManager.seekTo(positionInMs);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public void mute(boolean mute) {
        mMediaPlayerManager.mute(mute);
    }

    @Override
    public boolean isMute() {
        return mMediaPlayerManager.isMute();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mMediaPlayerManager.getMultiCDNBytes();
    }

    @Override
    public String getMultiCDNBytesString() {
        return mMediaPlayerManager.getMultiCDNBytesString();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Override
    @Deprecated
    public void setRestartConditions(int conditions) {
        mMediaPlayerManager.setRestartConditions(conditions);
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        // Alias that treats the bandwidth value as the default bitrate.
        setDefaultBitrate(bandwidth);
    }

    @Override
    public void setDefaultBitrate(int bitrate) {
        mMediaPlayerManager.setDefaultBitrate(bitrate);
    }

    @Override
    public int getBandwidth() {
        return mMediaPlayerManager.getBandwidth();
    }

    @Override
    public void setBandwidthRange(int minBitrate, int maxBitrate) {
        mMediaPlayerManager.setBandwidthRange(minBitrate, maxBitrate);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public void setDefaultLanguage(String language) {
        // A null subtitle leaves only the audio language as a preference.
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String subtitle) {
        mMediaPlayerManager.setDefaultLanguage(language, subtitle);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage audioStream) {
        mMediaPlayerManager.switchAudioStream(audioStream);
    }

    @Override
    public List<DataType.IdLanguage> getSubtitles() {
        return mMediaPlayerManager.getSubtitles();
    }

    @Override
    public DataType.IdLanguage getCurrentSubtitle() {
        return mMediaPlayerManager.getCurrentSubtitle();
    }

    @Override
    public void switchSubtitle(DataType.IdLanguage subtitle) {
        mMediaPlayerManager.switchSubtitle(subtitle);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mMediaPlayerManager.getDebugInformation();
    }

    @Override
    public void switchDebugMode(boolean on) {
        mMediaPlayerManager.switchDebugMode(on);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int cc) {
        mMediaPlayerManager.setDefaultClosedCaption(cc);
    }

    @Override
    public void switchClosedCaption(int cc) {
        mMediaPlayerManager.switchClosedCaption(cc);
    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The manager reports the change back through MediaEventsListener, which then updates
        // layout, system UI and the client listener.
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayerManager.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        mMediaPlayerManager.setPlaybackSpeed(speed);
    }

    @Override
    public double getPlaybackSpeed() {
        return mMediaPlayerManager.getPlaybackSpeed();
    }

    @Override
    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mMediaPlayerManager.setMediaDrmCallback(callback);
    }

    /**
     * Called for every fullscreen change the manager reports. With fullscreen-on-landscape,
     * entering fullscreen while rotation is unknown or portrait expects landscape, and leaving it
     * while not portrait expects portrait. Until that orientation arrives, rotation events do not
     * flip fullscreen back. Example: tapping fullscreen in portrait sets LANDSCAPE waiting, so the
     * next portrait reading does not exit fullscreen.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
        if (mFullScreenOnLandscape) {
            if (fullScreen) {
                switch (mScreenRotation) {
                    case -1: // Unknown.
                    case 1: // Portrait.
                        mWaitingScreenRotation = WAITING_SCREEN_ROTATION_LANDSCAPE;
                        break;
                }
            } else {
                if (mScreenRotation != 1) {
                    mWaitingScreenRotation = WAITING_SCREEN_ROTATION_PORTRAIT;
                }
            }
        }
        // VideoMeasure needs the flag because FILL only applies in fullscreen; the
        // FullScreenManager handles orientation and system UI.
        mVideoMeasure.setFullscreen(fullScreen);
        mFullScreenManager.setFullScreen(fullScreen);
    }

    public void setSupportPlayInBackground(boolean enabled) {
        // Calls before the manager exists are ignored.
        if (mMediaPlayerManager != null) {
            mMediaPlayerManager.setSupportPlayInBackground(enabled);
        }
    }

    public void setAspectRatioMode(int aspectRatio) {
        // The mode is always stored, but a relayout is requested only in fullscreen, since outside
        // fullscreen FILL and FIT measure the same.
        if (mVideoMeasure.setAspectRatioMode(aspectRatio)) {
            refreshLayout(false, true);
        }
    }

    public int getAspectRatioMode() {
        return mVideoMeasure.getAspectRatioMode();
    }

    public void openMedia(String path)
            throws NullPointerException, IllegalStateException, IllegalArgumentException {
        // Convenience forms that wrap the path in a MediaRequest, with or without a suggested
        // type.
        openMedia(new MediaRequest(path));
    }

    public void openMedia(String path, int suggestedType)
            throws NullPointerException, IllegalStateException, IllegalArgumentException {
        openMedia(new MediaRequest(path, suggestedType));
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoClosedCaptionDrawer.getConfiguration();
    }

    public void setSupportScrolling(boolean supportScrolling) {
        // Stored for surfaces created later and applied at once to the current surface, if there
        // is one.
        mSupportScrolling = supportScrolling;
        if (mVideoSurfaceView != null) {
            mVideoSurfaceView.setSupportScrolling(supportScrolling);
        }
    }

    /**
     * Determine if VideoView overlays video when playing video.
     *
     * @param zorderMediaOverlay <code>true</code> if it overlays video.
     */
    public void setZOrderMediaOverlay(boolean zorderMediaOverlay) {
        // Only stores the flag; it reaches a surface when one is next created, by
        // rebuildSurfaceView or a decoder change.
        mZorderMediaOverlay = zorderMediaOverlay;
    }

    public boolean isZorderMediaOverlay() {
        return mZorderMediaOverlay;
    }

    public void setSurfaceViewSecure(boolean secure) {
        mSurfaceViewSecure = secure;
    }

    public void setSurfaceViewRequestFocus(boolean focus) {
        mSurfaceViewRequestFocus = focus;
    }

    /**
     * Unbinds the current surface from the player first, then replaces the surface view for the
     * current decoder with one using the given overlay setting. Other stored settings such as
     * secure and request-focus are applied as well.
     */
    public void rebuildSurfaceView(boolean zorderMediaOverlay) {
        mMediaPlayerManager.unbindSurface(true);
        setZOrderMediaOverlay(zorderMediaOverlay);
        setupSurfaceView(getCurrentDecoder(), zorderMediaOverlay);
    }

    public VideoSurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public void setCallback(MediaControl.Callback callback) {
        // The client callback gets each player event after the view has handled it.
        mMediaCallback.setCallback(callback);
    }

    /**
     * Same instance is a no-op. The old controller is unbound before it is removed, and the new
     * one is bound before it is added. The field is set before attaching, which is why
     * attachVideoController must bypass the addView override that would throw. Null just removes
     * the current one.
     */
    public void setVideoController(VideoController controller) {
        final VideoController lastController = mVideoController;
        if (lastController != controller) {
            mVideoController = controller;
            if (lastController != null) {
                lastController.onUnbindVideoView();
                detachVideoController(lastController);
            }
            if (controller != null) {
                controller.onBindVideoView(this);
                attachVideoController(controller);
            }
        }
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * Visibility helpers for subclasses; they do nothing when no controller is set.
     */
    protected void showVideoController() {
        final VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.VISIBLE);
        }
    }

    protected void hideVideoController() {
        final VideoController controller = mVideoController;
        if (controller != null) {
            controller.setVisibility(View.GONE);
        }
    }

    protected void detachVideoController(VideoController controller) {
        removeView(controller);
    }

    /**
     * Added at the end (index -1) with match-parent, centered params so it sits above the surface,
     * captions and subtitles; super.addView skips the routing in addView.
     */
    protected void attachVideoController(VideoController currController) {
        final LayoutParams params = generateLayoutParams();
        currController.setLayoutParams(params);
        super.addView(currController, -1, params);
    }

    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        this.mFullScreenOnLandscape = fullScreenOnLandscape;
        // Enabling or disabling the feature immediately starts or stops rotation observation.
        updateRotationObserver();
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenManager.setFullScreenOrientation(orientation);
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        mFullScreenManager.setFullScreenSystemUiSupported(supported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isFullScreenSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        mFullScreenManager.setFullScreenSystemUiShown(shown);
    }

    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        // Null is ignored; duplicates are dropped by the set.
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.add(callbacks);
        }
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        if (callbacks != null) {
            mFullScreenSystemUiCallbacks.remove(callbacks);
        }
    }

    /**
     * Swaps the ad controller, unbinding and removing the old one first. The new one starts hidden
     * until an ad is prepared. It keeps its own params if they are FrameLayout params, otherwise
     * it gets match-parent, centered ones, and it is placed on top.
     */
    public void setAdvertisementController(AdvertisementController controller) {
        final AdvertisementController lastController = mAdvertisementController;
        if (lastController != controller) {
            mAdvertisementController = controller;
            if (lastController != null) {
                lastController.onUnbindPlayer();
                removeView(lastController);
            }
            if (controller != null) {
                controller.setVisibility(View.GONE);
                controller.onBindPlayer(this);

                ViewGroup.LayoutParams params = controller.getLayoutParams();
                if (!(params instanceof FrameLayout.LayoutParams)) {
                    params = generateLayoutParams();
                    controller.setLayoutParams(params);
                }
                super.addView(controller, -1, params);
            }
        }
    }

    public AdvertisementController getAdvertisementController() {
        return mAdvertisementController;
    }


    /**
     * Media runs only when requested and either the screen is on or the connection is enabled.
     * Example: requested true, screen off, connection enabled gives true; requested true, screen
     * off, connection disabled gives false.
     */
    private void innerSetMediaEnabled() {
        mMediaPlayerManager.setMediaEnabled(mRequestedMediaEnabled
                && (mScreenOn || isMediaConnectionEnabled()));
    }

    /**
     * Decoders 1 and 4 get a push-buffer surface with the default format; 2 and 3 get a normal
     * surface with the format from generateSurfaceFormat. Any other decoder gets no surface view,
     * so only the old one is removed and the field stays null. The old view is always removed and
     * its callback detached, so it can no longer bind to the player.
     */
    private void setupSurfaceView(int decoder, boolean zorderMediaOverlay) {
        final Context context = getContext();
        int surfaceType = SURFACE_TYPE_NONE;
        int pixelFormat = SURFACE_FORMAT_NONE;
        switch (decoder) {
            case 1:
            case 4:
                surfaceType = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
                break;
            case 2:
            case 3:
                surfaceType = SurfaceHolder.SURFACE_TYPE_NORMAL;
                pixelFormat = generateSurfaceFormat(context);
                break;
        }

        VideoSurfaceView lastSurface = mVideoSurfaceView;
        if (lastSurface != null) {
            removeView(lastSurface);
            SurfaceHolder holder = lastSurface.getHolder();
            holder.removeCallback(mSurfaceCallback);
            mVideoSurfaceView = null;
        }

        if (surfaceType != SURFACE_TYPE_NONE) {
            lastSurface = createSurfaceView(context,
                    surfaceType, pixelFormat, zorderMediaOverlay);
            mVideoSurfaceView = lastSurface;
        }
    }

    /**
     * Builds a surface view wired to the shared VideoMeasure, scrolling and secure settings,
     * applying the surface type only where SurfaceCompat says it is needed. The overlay z-order is
     * only set when requested and otherwise left at the default. It is inserted at index 0, under
     * the caption and subtitle views.
     */
    private VideoSurfaceView createSurfaceView(Context context,
                                               int surfaceType, int pixelFormat, boolean zorderMediaOverlay) {
        final VideoSurfaceView surfaceView = new VideoSurfaceView(context, mSurfaceViewRequestFocus);
        if (Build.VERSION.SDK_INT >= 17) {
            surfaceView.setSecure(mSurfaceViewSecure);
        }
        final LayoutParams layoutParams = generateLayoutParams();
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setVideoMeasure(mVideoMeasure);
        surfaceView.setSupportScrolling(mSupportScrolling);

        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (SurfaceCompat.isNeedSurfaceType()) {
            SurfaceCompat.setSurfaceType(surfaceHolder, surfaceType);
        }
        if (pixelFormat != SURFACE_FORMAT_NONE) {
            surfaceHolder.setFormat(pixelFormat);
        }
        surfaceHolder.addCallback(mSurfaceCallback);
        if (zorderMediaOverlay) {
            surfaceView.setZOrderMediaOverlay(true);
        }
        super.addView(surfaceView, 0, layoutParams);
        return surfaceView;
    }

    /**
     * Gets the shared VideoMeasure so the captions are sized like the video; the caller picks the
     * child index to keep the stacking order.
     */
    private VideoClosedCaptionDrawer createClosedCaption(Context context, int position) {
        VideoClosedCaptionDrawer ccDrawer = new VideoClosedCaptionDrawer(context);
        ccDrawer.setVideoMeasure(mVideoMeasure);
        final LayoutParams layoutParams = generateLayoutParams();
        ccDrawer.setLayoutParams(layoutParams);
        super.addView(ccDrawer, position, layoutParams);
        return ccDrawer;
    }

    private SubtitleRenderView createSubtitle(Context context, int position) {
        SubtitleRenderView subtitle = new SubtitleRenderView(context);
        final LayoutParams layoutParams = generateLayoutParams();
        subtitle.setLayoutParams(layoutParams);
        super.addView(subtitle, position, layoutParams);
        return subtitle;
    }

    /**
     * Only advertisements that are Views are changed. Started means a transparent, visible 1x1
     * view at the bottom right; prepared means black and filling the player; stopped means gone.
     * Each size change is followed by a relayout.
     */
    private void refreshAdvertisement(MediaAdvertisement advertisement, int state) {
        if (advertisement instanceof View) {
            final View view = (View) advertisement;
            switch (state) {
                case AD_STATE_STARTED:
                    hackLayoutParams(view, false);
                    view.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(View.VISIBLE);
                    view.requestLayout();
                    break;
                case AD_STATE_PREPARED:
                    view.setBackgroundColor(Color.BLACK);
                    hackLayoutParams(view, true);
                    view.requestLayout();
                    break;
                case AD_STATE_STOPPED:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The context is unused; the result is always RGBA_8888.
     */
    private static int generateSurfaceFormat(Context context) {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Returns the single cleared buffer, so its contents are valid only until the next call.
     */
    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    @SuppressLint("RtlHardcoded")
    private static void hackLayoutParams(View view, boolean fillParent) {
        if (view != null) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                final int edge = fillParent ? FrameLayout.LayoutParams.MATCH_PARENT : 1;
                final int gravity = fillParent ? Gravity.CENTER : (Gravity.RIGHT | Gravity.BOTTOM);
                params.width = edge;
                params.height = edge;
                ((FrameLayout.LayoutParams) params).gravity = gravity;
            }
        }
    }

    /**
     * Returns a new instance each call, so views never share one params object.
     */
    private static FrameLayout.LayoutParams generateLayoutParams() {
        return new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
    }

    /**
     * The rotation is reset to unknown on every call, since readings are not tracked while the
     * observer is off. The observer is created on first need and enabled only when
     * fullscreen-on-landscape is set, the view is attached and it is shown; otherwise any existing
     * observer is disabled.
     */
    private void updateRotationObserver() {
        mScreenRotation = -1;
        RotationObserver observer = mScreenRotationObserver;
        if (mFullScreenOnLandscape && mAttached && isShown()) {
            if (observer == null) {
                observer = mScreenRotationObserver = new RotationObserver(this);
            }
            observer.enable();
        } else if (observer != null) {
            observer.disable();
        }
    }

    /**
     * Any rotation other than 1 (portrait) counts as fullscreen. While an orientation is awaited,
     * events only clear the wait once the awaited one arrives and never change fullscreen. After
     * that, each event sets fullscreen from the rotation. Example: waiting LANDSCAPE with rotation
     * 1 keeps waiting; rotation 0 then clears it without a call; the next rotation 1 exits
     * fullscreen.
     */
    void onScreenRotationChanged(int screenRotation) {
        mScreenRotation = screenRotation;
        final boolean isFullScreen = screenRotation != 1;
        if (mWaitingScreenRotation != WAITING_SCREEN_ROTATION_NONE) {
            boolean checked = false;
            if (isFullScreen) {
                if (mWaitingScreenRotation == WAITING_SCREEN_ROTATION_LANDSCAPE) {
                    checked = true;
                }
            } else {
                if (mWaitingScreenRotation == WAITING_SCREEN_ROTATION_PORTRAIT) {
                    checked = true;
                }
            }
            if (checked) {
                mWaitingScreenRotation = WAITING_SCREEN_ROTATION_NONE;
            }
        } else {
            setFullScreen(isFullScreen);
        }
    }


    @Override
    public void setOnPreparedListener(MediaControl.OnPreparedListener listener) {
        mMediaPlayerManager.setOnPreparedListener(listener);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(MediaControl.OnID3DataStreamUpdateListener listener) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCuePointEventListener(MediaControl.OnCuePointEventListener listener) {
        mMediaPlayerManager.setOnCuePointEventListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(
            MediaControl.OnCodecInformationReadyListener listener) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(MediaControl.OnCompletionListener listener) {
        mMediaPlayerManager.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(MediaControl.OnErrorListener listener) {
        mMediaPlayerManager.setOnErrorListener(listener);
    }

    @Override
    public void setOnRequestRestartListener(MediaControl.OnRequestRestartListener listener) {
        mMediaPlayerManager.setOnRequestRestartListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(MediaControl.OnFullScreenChangedListener listener) {
        // Stored here, not in the manager, because the manager's own listener slot holds
        // MediaEventsListener, which forwards to this one.
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(MediaControl.OnAdStitcherUpdateListener listener) {
        mMediaPlayerManager.setOnAdStitcherUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(
            MediaControl.OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(
            MediaControl.OnPositionUpdateListener listener, long replay)
            throws NullPointerException, IllegalArgumentException {
        mMediaPlayerManager.addOnPositionUpdateListener(listener, replay);
    }

    @Override
    public void removeOnPositionUpdateListener(
            MediaControl.OnPositionUpdateListener listener) {
        mMediaPlayerManager.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public boolean checkExtraFeatures(int feature) {
        return mMediaPlayerManager.checkExtraFeatures(feature);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    /**
     * The manager is updated first. The old view is removed and the new one is added on top with
     * full params, in the stopped (gone) state. super.addView is used because getAdvertisement
     * already returns the new ad, so the addView override would throw.
     */
    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        final MediaAdvertisement lastAdvertisement = getAdvertisement();
        if (lastAdvertisement != advertisement) {
            mMediaPlayerManager.setAdvertisement(advertisement);
            if (lastAdvertisement instanceof View)
                removeView((View) lastAdvertisement);
            if (advertisement instanceof View) {
                final View cuurAdvertisement = (View) advertisement;
                final LayoutParams params = generateLayoutParams();
                cuurAdvertisement.setLayoutParams(params);
                refreshAdvertisement(advertisement, AD_STATE_STOPPED);
                super.addView(cuurAdvertisement, -1, params);
            }
        }
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        return mMediaPlayerManager.openAdvertisement(runnable);
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        mMediaPlayerManager.setMediaAnalytics(analytics);
    }

    @Override
    public List<DataType.IdThumbnail> getThumbnails() {
        return mMediaPlayerManager.getThumbnails();
    }

    /**
     * The only listener set this way is for fullscreen changes.
     */
    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnFullScreenChangedListener(listener);
    }

    /**
     * Re-lays out and redraws the surface and caption drawer; with forceHack their params are
     * first set to full size or 1x1 by isFullScreen. The subtitle view is not touched here.
     */
    private void refreshLayout(boolean forceHack, boolean isFullScreen) {
        final VideoSurfaceView surface = mVideoSurfaceView;
        if (surface != null) {
            if (forceHack) {
                hackLayoutParams(surface, isFullScreen);
            }
            surface.requestLayout();
            surface.invalidate();
        }
        final VideoClosedCaptionDrawer drawer = mVideoClosedCaptionDrawer;
        if (drawer != null) {
            if (forceHack) {
                hackLayoutParams(drawer, isFullScreen);
            }
            drawer.requestLayout();
            drawer.invalidate();
        }
    }


    private class MediaEventsListener implements MediaControl.OnFullScreenChangedListener {
        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            // The view applies the change before the client listener hears of it.
            VideoView.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    /**
     * Holds the view only weakly so the observer does not keep it reachable; events arriving after
     * the view is collected are dropped.
     */
    private static class RotationObserver extends ScreenRotationManager.ScreenRotationObserver {
        private final WeakReference<VideoView> mReference;

        RotationObserver(VideoView videoView) {
            super(videoView.getContext());
            mReference = new WeakReference<>(videoView);
        }

        @Override
        public void onScreenRotationChanged(int rotation) {
            final VideoView videoView = mReference.get();
            if (videoView != null) {
                videoView.onScreenRotationChanged(rotation);
            }
        }
    }

    /**
     * Sizing state shared by the surface view and caption drawer. Setters return true when a
     * relayout is needed, and mDirty forces the next measure to recompute even if the specs are
     * unchanged.
     */
    static final class VideoMeasure {
        private int mVideoWidth;
        private int mVideoHeight;
        private int mAspectRatio = ASPECTRATIO_SCALE_ASPECT_FIT;
        private boolean mFullscreen;
        private boolean mAdvertisementStarted;
        private boolean mDirty;

        /**
         * The last specs measured, kept so unchanged specs can reuse the stored result.
         */
        private int mWidthMeasureSpec;
        private int mHeightMeasureSpec;
        private int mMeasuredWidth;
        private int mMeasuredHeight;

        VideoMeasure() {
        }

        /**
         * Returns true and marks dirty only on a real change, so repeated equal sizes cause no
         * relayout.
         */
        boolean setVideoSize(int videoWidth, int videoHeight) {
            if (mVideoWidth != videoWidth || mVideoHeight != videoHeight) {
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
                mDirty = true;
                return true;
            }
            return false;
        }

        /**
         * Always stores the mode, but reports a change only in fullscreen, where FILL has an
         * effect.
         */
        boolean setAspectRatioMode(int aspectRatio) {
            mAspectRatio = aspectRatio;
            if (mFullscreen) {
                mDirty = true;
                return true;
            }
            return false;
        }

        int getAspectRatioMode() {
            return mAspectRatio;
        }

        void setFullscreen(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        boolean setAdvertisementStarted(boolean started) {
            if (mAdvertisementStarted != started) {
                mAdvertisementStarted = started;
                mDirty = true;
                return true;
            }
            return false;
        }

        /**
         * Recomputes only when dirty or the specs changed, otherwise keeping the previous result;
         * the dirty flag is cleared either way. While an ad runs the result is 1x1. With a known
         * video size, FIT shrinks one side to keep the aspect ratio: a 1920x1080 area with 640x480
         * video compares 691200 < 921600, giving 1440x1080. FILL in fullscreen scales by the
         * larger factor: 1920/640 = 3 gives 1920x1440, overflowing the height. A zero video size
         * keeps the default size from the specs.
         */
        void measure(int widthMeasureSpec, int heightMeasureSpec) {
            boolean needsMeasure = mDirty;
            mDirty = false;
            if (!needsMeasure) {
                needsMeasure = (widthMeasureSpec != mWidthMeasureSpec
                        || heightMeasureSpec != mHeightMeasureSpec);
            }
            if (needsMeasure) {
                mWidthMeasureSpec = widthMeasureSpec;
                mHeightMeasureSpec = heightMeasureSpec;

                if (mAdvertisementStarted) {
                    // Hidden.
                    setMeasuredDimension(1, 1);
                } else {
                    final int videoWidth = mVideoWidth;
                    final int videoHeight = mVideoHeight;
                    int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
                    int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

                    if (videoWidth > 0 && videoHeight > 0) {
                        if (mAspectRatio == ASPECTRATIO_SCALE_ASPECT_FILL && mFullscreen) {
                            float scale;
                            if (videoWidth * height < width * videoHeight) {
                                scale = (float) width / (float) videoWidth;
                            } else {
                                scale = (float) height / (float) videoHeight;
                            }

                            width = Math.round(videoWidth * scale);
                            height = Math.round(videoHeight * scale);
                        } else if (videoWidth * height < width * videoHeight) {
                            width = height * videoWidth / videoHeight;
                        } else if (videoWidth * height > width * videoHeight) {
                            height = width * videoHeight / videoWidth;
                        }
                    }

                    setMeasuredDimension(width, height);
                }
            }
        }

        int getMeasuredWidth() {
            return mMeasuredWidth;
        }

        int getMeasuredHeight() {
            return mMeasuredHeight;
        }

        private void setMeasuredDimension(int width, int height) {
            mMeasuredWidth = width;
            mMeasuredHeight = height;
        }
    }

    /**
     * Receives the FullScreenManager system UI hooks in registration order, after the manager's
     * own handling.
     */
    public interface FullScreenSystemUiCallbacks {
        void onFullScreenSystemUiEnabled();

        void onFullScreenSystemUiDisabled();

        void onFullScreenSystemUiShown();

        void onFullScreenSystemUiHidden();
    }
}
