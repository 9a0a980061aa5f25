/*
 * Drives one NeuPlayer through the idle, preparing, prepared, playing, paused, completed and error
 * states for the application, and builds a new player whenever the request, strategy, surface or
 * remote connection changes. openMedia and every internal restart go through innerOpenMedia. It
 * releases the old player, picks a decoder, configures a new NeuPlayer and calls prepareAsync.
 * Player events come back through MediaEventsListener, whose onPrepared hands off to
 * innerOnPrepared to apply a pending seek, publish the track lists and move toward mTargetState.
 * An advertisement can hold this flow either before opening or after preparing, and the ad
 * callback resumes it when the ad stops. When a MediaConnection is enabled, WrappedAbstractPlayer
 * replaces the local decoder, and the native library is loaded and licensed once per process by
 * the synchronized static initPlayer.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.garlavo.media.R;
import com.garlavo.media.control.assist.AdStitching;
import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.PListData;
import com.garlavo.media.core.PListUtil;
import com.garlavo.media.core.SubtitleRender;
import com.garlavo.media.core.Util;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Unifies and manages all the {@link NeuPlayer}, acting as a single component for the Application.
 */
class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Waiting-state value used when no ad is holding the flow; setAdvertisementStarted(false)
     * always resets mAdvertisementWaitingState to this.
     */
    private static final int AD_WAITING_STATE_NONE = 0;

    /**
     * An ad started inside innerOpenMedia before any player was created; when it stops,
     * onAdvertisementStop reopens mMediaRequest.
     */
    private static final int AD_WAITING_STATE_OPEN = 1;

    /**
     * An ad started after onPrepared; when it stops, preparation is finished, after a jump to the
     * live edge if the stream is live.
     */
    private static final int AD_WAITING_STATE_PREPARE = 2;

    /**
     * Static, so every manager in the process draws mId from the same generator; the id keys the
     * player's cookie manager and its release in cleanupPlayer.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();

    /**
     * Sorts bitrates in ascending order, with a null entry counted as Integer.MIN_VALUE so it
     * sorts first. Example: 800000, null, 300000 becomes null, 300000, 800000.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int lhsb = lhs != null ? lhs.bitrate : Integer.MIN_VALUE;
            int rhsb = rhs != null ? rhs.bitrate : Integer.MIN_VALUE;
            // Compares explicitly instead of subtracting, because lhsb - rhsb would overflow as
            // soon as a null's Integer.MIN_VALUE is involved.
            return lhsb < rhsb ? -1 : (lhsb == rhsb ? 0 : 1);
        }
    };

    /**
     * Loading the native library and initializing it are tracked separately. If init fails, a
     * later initPlayer call retries only the init stage, without loading the library again.
     */
    private static boolean sLibraryLoaded;

    private static boolean sLibraryInitialized;

    private final int mId;

    /**
     * Fixed at construction. Audio instances never need a surface and throw from bindSurface and
     * unbindSurface.
     */
    private final boolean mVideo;
    /**
     * One instance, refilled from the configurator's strategy on every getMediaStrategy call, so
     * each caller receives this same object.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    /**
     * Filled in place by MediaEventsListener.onError; getLastError exposes it only while
     * mMediaErrorDirty is false.
     */
    private final MediaError mMediaError = new MediaError();
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    private final Context mApplicationContext;
    /**
     * Returns -1 when there is nothing to report. Otherwise it returns the interval folded across
     * all registered listeners by chooseInterval.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            long interval = -1L;

            final MediaPlayerManager manager = MediaPlayerManager.this;
            // Checked on every tick, so the timer yields -1 as soon as the player leaves a
            // playback state or the last listener is removed.
            if (manager.canUpdatePosition()) {
                final long position = manager.getCurrentPosition();
                for (final PositionUpdateWrapper listener : mPositionUpdateWrappers) {
                    interval = chooseInterval(interval, listener.interval);
                    // Every listener receives the same position on every tick, whatever interval
                    // it registered with.
                    listener.listener.onPositionUpdate(position);
                }
            }

            return interval;
        }
    };
    /**
     * Keeps insertion order. PositionUpdateWrapper hashes and compares by listener only, so adding
     * the same listener again keeps the first wrapper and its interval.
     */
    private final Set<PositionUpdateWrapper> mPositionUpdateWrappers = new LinkedHashSet<>();
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener = new MediaConnection.OnConnectionChangedListener() {
        @Override
        public void onConnectionChanged(MediaConnection connection) {
            // Events from a connection that is no longer the current one are ignored.
            if (mMediaConnection == connection) {
                final boolean currEnabled = connection.isEnabled();

                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }

                // Restarts, keeping the position, when the connection became enabled, or when it
                // was disabled while playback had not completed. This moves playback onto the
                // matching local or remote player.
                if (currEnabled || mCurrentState != 5) {
                    innerRestartMedia(true, true);
                }
            }
        }
    };
    /**
     * The one buffer that getStringBuffer hands out for log and error text. Its contents are only
     * valid until the next getStringBuffer call.
     */
    private StringBuffer mStringBuffer;
    private MediaRequest mMediaRequest;
    private SurfaceHolder mSurfaceHolder;
    private NeuPlayer mMediaPlayer;
    /**
     * Normalized by setKeyRedirect: it is non-null only when a non-empty URL is also set.
     */
    private byte[] mKeyRedirectData;
    private String mKeyRedirectUrl;
    private String mUserAgent;
    /**
     * Pending seek in milliseconds, or null. It is applied to a new player before prepareAsync or
     * in innerOnPrepared, and cleared once handed over.
     */
    private Long mSeekWhenPrepared;
    /**
     * Uptime in milliseconds when prepareAsync was issued; onPrepared subtracts it to get the
     * preparing delay.
     */
    private Long mStartPreparing;
    /**
     * Preparing delay kept while a post-prepare ad plays, so that the deferred innerOnPrepared can
     * still report it.
     */
    private Long mPreparingDelay;
    private Map<String, String> mRequestHeaders;
    /**
     * The three timeouts reach the player only when all of them are positive.
     */
    private int mConnectionTimeout;
    private int mReadTimeout;
    private int mReadAllTimeout;
    /**
     * -1 means no bound; setBandwidthRange raises anything lower to -1.
     */
    private int mMinBandwidth;
    private int mMaxBandwidth;
    /**
     * Caption channel, where 0 means off. Every open resets it to the configurator's session
     * channel.
     */
    private int mClosedCaptionChannel;
    // bit 1: advertisement before opening, bit 2: advertisement after preparing
    private int mAdvertisementMode = 2;
    /**
     * Holds one of the AD_WAITING_STATE_ values, recording which step the running ad interrupted.
     */
    private int mAdvertisementWaitingState;
    /**
     * Set when a live stream's post-prepare ad ends and goLive is issued. The next onSeekCompleted
     * then finishes preparation instead of reporting a seek.
     */
    private boolean mAdvertisementWaitingLiveSeekCompetition;
    /**
     * Ensures onOpen, tracker creation and trackOpen happen once per request rather than on every
     * internal reopen; only a clearing release resets it.
     */
    private boolean mFirstOpened;
    /**
     * False until the first prepare of a request. On that first prepare, the post-prepare ad is
     * offered even if an ad already completed.
     */
    private boolean mFirstPrepared;
    /**
     * Set when a player that had announced onPreparing is released without clearing the request,
     * so that a later clearing release still sends onRelease and trackRelease.
     */
    private boolean mWaitingOnReleaseListener;
    private boolean mSupportPlayInBackground;
    private boolean mScreenOnWhilePlaying;
    private boolean mFullScreen;
    private List<DataType.IdBitrate> mBitrates;
    private List<DataType.IdLanguage> mAudioStreams;
    private List<DataType.IdLanguage> mSubtitles;
    private List<DataType.IdThumbnail> mThumbnails;
    private ClosedCaptionRender mClosedCaptionRender;
    private SubtitleRender mSubtitleRender;
    private boolean mClosedCaptionLoaded;
    private MediaControl.Callback mCallback;
    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCuePointEventListener mOnCuePointEventListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;
    private OnAdStitcherUpdateListener mOnAdStitcherUpdateListener;
    private MediaConfigurator mMediaConfigurator;
    private MediaConnection mMediaConnection;
    private MediaDrmCallback mDRMCallback;
    private MediaAdvertisement mAdvertisement;
    private Runnable mAdvertisementRunnable;
    private boolean mAdvertisementStarted;
    private boolean mAdvertisementReleasing;
    private boolean mAdvertisementFirstCompleted;
    private MediaAnalytics mMediaAnalytics;
    private MediaAnalytics.MediaTracker mMediaTracker;
    private boolean mTrackerCreated;
    // states: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 error
    private int mCurrentState = 0;
    /**
     * The state the caller asked for: 3 play and 4 pause, 0 after releaseMedia, and 5 or 6 copied
     * from completion and errors. innerOnPrepared, surface binding and enable changes move the
     * player toward it.
     */
    private int mTargetState = 0;
    // decoders: 0 unknown, 1 native hardware, 2 garlavo hardware, 3 garlavo software, 4 remote connection
    private int mCurrentDecoder = 0;
    /**
     * The effective enable flag: the requested value, forced to false while an ad is running (see
     * innerSetMediaEnabled).
     */
    private boolean mEnabled = true;
    private boolean mRequestedEnabled = true;
    private boolean mReady;
    private boolean mDebugMode;
    /**
     * True when mMediaError does not describe the latest failure. It starts true and becomes false
     * only for errors reported by the player itself.
     */
    private boolean mMediaErrorDirty = true;
    private int mRestartConditions = 2;
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {
        @Override
        public void onAdvertisementStart(MediaAdvertisement ad) {
            final MediaPlayerManager manager = MediaPlayerManager.this;

            // Marking the ad as started also recomputes mEnabled to false, which pauses main
            // playback if it was playing.
            manager.setAdvertisementStarted(true);

            if (manager.mCallback != null) {
                manager.mCallback.onAdvertisementStart(ad);
            }
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement ad) {
            final MediaPlayerManager manager = MediaPlayerManager.this;

            if (manager.mCallback != null) {
                manager.mCallback.onAdvertisementPrepared(ad);
            }
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement ad) {
            final MediaPlayerManager manager = MediaPlayerManager.this;

            // Skipped while releaseAdvertisement is tearing the ad down, so a release never
            // reopens or resumes the main media.
            if (!manager.mAdvertisementReleasing) {
                manager.mAdvertisementFirstCompleted = true;

                // Read before stopAdvertisement, because stopping resets the waiting state to
                // none.
                final int state = manager.mAdvertisementWaitingState;
                manager.stopAdvertisement(ad);

                switch (state) {
                    case AD_WAITING_STATE_OPEN: {
                        final MediaRequest request = manager.mMediaRequest;
                        if (request != null) {
                            // A non-user reopen keeps the session and the pending seek. Because
                            // mAdvertisementFirstCompleted was just set,
                            // isAdvertisementAvailable(false) will not offer the ad again.
                            manager.innerOpenMedia(request, false);
                        }
                        break;
                    }
                    case AD_WAITING_STATE_PREPARE: {
                        final NeuPlayer player = manager.mMediaPlayer;
                        if (player != null) {
                            // Live streams first jump to the live edge, since the ad time has
                            // passed; preparation is finished later in onSeekCompleted.
                            if (player.isLive()) {
                                manager.mAdvertisementWaitingLiveSeekCompetition = true;
                                player.goLive();
                            } else {
                                final Long delay = manager.mPreparingDelay;
                                // A delay that was never saved is reported as -1.
                                manager.innerOnPrepared(player, delay != null ? delay : -1L);
                            }
                        }
                        break;
                    }
                }
            }
        }
    };

    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Holds only the application context and assigns a fresh id and the default user agent. It
     * starts with no bandwidth bounds and captions off; video instances keep the screen on while
     * playing by default.
     */
    private MediaPlayerManager(Context context, boolean video) {
        final Context applicationContext = context.getApplicationContext();

        mId = ID_GENERATOR.next();
        mVideo = video;
        mScreenOnWhilePlaying = mVideo;
        mApplicationContext = applicationContext;
        mUserAgent = MediaUtil.getNLUserAgent(mApplicationContext);

        mMinBandwidth = -1;
        mMaxBandwidth = -1;
        mClosedCaptionChannel = 0;
    }

    void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        this.mMediaConfigurator = configurator;
    }

    /**
     * Creates a default video or audio configurator on first use and keeps it, so later calls and
     * sessions share the same instance.
     */
    @Override
    public MediaConfigurator getConfigurator() {
        MediaConfigurator configurator = mMediaConfigurator;

        if (configurator == null) {
            final Context context = mApplicationContext;
            if (mVideo) {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context);
            } else {
                configurator = MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            }
            mMediaConfigurator = configurator;
        }

        return configurator;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        // Resetting the decoder to 0 makes the next open recompute it under the new strategy. The
        // restart keeps the position and only reopens if a request exists.
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = 0;
        innerRestartMedia(true, false);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy strategy = mMediaStrategy;
        strategy.from(getConfigurator().getMediaStrategy());
        return strategy;
    }

    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        // The effective state is recomputed rather than copied, because a running ad keeps media
        // disabled whatever is requested here.
        this.mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        this.mRequestHeaders = headers;
    }

    @Override
    public void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        this.mConnectionTimeout = connectionTimeout;
        this.mReadTimeout = readTimeout;
        this.mReadAllTimeout = readAllTimeout;
    }

    @Override
    public void setKeyRedirect(String url, String data) {
        // Converts with the platform default charset; null data stays null.
        setKeyRedirect(url, (data != null ? data.getBytes() : null));
    }

    @Override
    public void setKeyRedirect(String url, byte[] data) {
        // Normalizes the pair: an empty URL becomes null, and data is dropped when there is no URL
        // or the data is empty. Example: ("", bytes) stores null and null.
        if (url != null && url.length() == 0) {
            url = null;
        }

        if (data != null && (url == null || data.length == 0)) {
            data = null;
        }

        this.mKeyRedirectUrl = url;
        this.mKeyRedirectData = data;

        final NeuPlayer player = this.mMediaPlayer;
        // Applied to the live player at once; innerOpenMedia applies the stored pair again to
        // every new player.
        if (player != null) {
            player.setKeyRedirect(url, data);
        }
    }

    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        // A user open always aims to play. The true flag starts a new configurator session and
        // takes the pending seek from the request.
        this.mTargetState = 3;

        innerOpenMedia(request, true);
    }

    @Override
    public void restartMedia() {
        // Restarts without keeping the position, so the reopened media starts from the beginning
        // unless the restart listener takes over.
        if (mMediaRequest != null) {
            innerRestartMedia(false, true);
        }
    }

    @Override
    public void resumeMedia() {
        mTargetState = 3;

        // Nothing runs while disabled or without a surface, but the target is still recorded for
        // later.
        if (mEnabled && isSurfaceEnabled()) {
            // States 2 and 4 resume the existing player, and 1 and 3 are already heading to play.
            // Idle, completed or error states, or a missing player, fall through to a reopen that
            // keeps the position.
            switch (mCurrentState) {
                case 2:
                case 4:
                    final NeuPlayer player = this.mMediaPlayer;
                    if (player != null) {
                        innerResumeMedia(player, true, true);
                        return;
                    }
                    break;
                case 1:
                case 3:
                    return;
            }

            innerRestartMedia(true, true);
        }
    }

    @Override
    public void pauseMedia() {
        this.mTargetState = 4;

        // Only prepared or playing players are paused now; in state 1, the stored target makes
        // innerOnPrepared pause once the player is ready.
        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer player = this.mMediaPlayer;
            if (player != null) {
                switch (mCurrentState) {
                    case 2:
                    case 3:
                        innerPauseMedia(player, true, true);
                        break;
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        // A clearing release: it stops the player and forgets the request, the decoder choice and
        // the pending seek.
        innerReleaseMedia(true, false);
        mTargetState = 0;
    }

    @Override
    public void seekTo(long milliseconds) {
        // Outside a playback state the position is only queued and applied on the next prepare; a
        // later call overwrites an earlier queued value.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            if (mCallback != null) {
                mCallback.onSeek(milliseconds);
            }
            if (isTrackingEnabled()) {
                mMediaTracker.trackSeek(milliseconds);
            }
            mMediaPlayer.seekTo(milliseconds);
        } else {
            mSeekWhenPrepared = milliseconds;
        }
    }

    @Override
    public void toLive() {
        // Only for live media in a playback state. A paused stream is resumed before jumping to
        // the live edge.
        if (isLive()) {
            if (mMediaPlayer != null) {
                if (mCurrentState == 4) {
                    resumeMedia();
                }

                mMediaPlayer.goLive();
            }

            if (mCallback != null) {
                mCallback.onSeekLive();
            }
        }
    }

    @Override
    public void mute(boolean toMute) {
        if (mMediaPlayer != null) {
            mMediaPlayer.mute(toMute);
        }
    }

    @Override
    public boolean isMute() {
        return mMediaPlayer != null ? mMediaPlayer.isMute() : false;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayer != null && mMediaPlayer.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == 5;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    @Override
    public int getDataSourceType() {
        if (mMediaPlayer != null) {
            // 2 live, 1 on demand
            return mMediaPlayer.isLive() ? 2 : 1;
        }
        return 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        final MediaRequest request = mMediaRequest;
        return request != null ? request.getDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Reports 0 outside a playback state, including while preparing and after an error.
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayer != null ? mMediaPlayer.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayer != null ? mMediaPlayer.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayer != null ? mMediaPlayer.getBytesLoaded() : 0L;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return MediaUtil.parseMultiCDNBytes(info.multiCDNBytes);
            }
        }
        return null;
    }

    @Override
    public String getMultiCDNBytesString() {
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return info.multiCDNBytes;
            }
        }
        return null;
    }

    @Override
    public MediaError getLastError() {
        // Returns null unless the latest error came from the player. Errors raised here (bad
        // source, creation or connection failure, DRM failure) leave the error dirty.
        return !mMediaErrorDirty ? mMediaError : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayer != null ? mMediaPlayer.getInformations() : null;
    }

    @Deprecated
    @Override
    public void setRestartConditions(int restartConditions) {
        this.mRestartConditions = restartConditions;
    }

    @Override
    public boolean isMbr() {
        // True only when at least two bitrates remain after the software-decoder filtering in
        // resetCurrentBitrates.
        return mBitrates != null && mBitrates.size() > 1;
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mBitrates;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        final List<DataType.IdBitrate> bitrates = mBitrates;
        // Looks up the player's current bitrate id in the filtered list; returns null when that id
        // was filtered out or no list exists.
        if (bitrates != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getBitrateId();
            for (final DataType.IdBitrate bitrate : bitrates) {
                if (bitrate.id == id) {
                    return bitrate;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultBandwidth(int kbps) {
        setDefaultBitrate(kbps);
    }

    @Override
    public void setDefaultBitrate(int kbps) {
        // Stores the persistent default, not the session default; it takes effect on the next
        // open.
        innerSetDefaultBandwidth(kbps, false);
    }

    @Override
    public int getBandwidth() {
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return info.downloadSpeed;
            }
        }
        return 0;
    }

    private void innerSetDefaultBandwidth(int kbps, boolean session) {
        // Negative values become 0. The session flag picks the per-session default, which
        // fixBandwidth reads on open, over the persistent default.
        kbps = Math.max(kbps, 0);

        if (session) {
            getConfigurator().setSessionDefaultBandwidth(kbps);
        } else {
            getConfigurator().setDefaultBandwidth(kbps);
        }
    }

    @Override
    public void setBandwidthRange(int minBitrate, int maxBitrate) {
        // Values below -1 become -1, meaning no bound. The raw values are kept so that the
        // software-decoder cap is recomputed for each new player.
        final int min = Math.max(minBitrate, -1);
        final int max = Math.max(maxBitrate, -1);

        this.mMinBandwidth = min;
        this.mMaxBandwidth = max;

        if (mMediaPlayer != null) {
            final MediaStrategy strategy = getMediaStrategy();
            final int maxAfterFix = fixThreshold(strategy, mCurrentDecoder, max);
            mMediaPlayer.setBandwidthRange(min, maxAfterFix);
        }
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (bitrate != null) {
            // Divides by 1000, the same scale resetCurrentBitrates multiplies the threshold by.
            // Example: 1500000 is stored as 1500, so a reopen in this session keeps the chosen
            // quality.
            innerSetDefaultBandwidth(bitrate.bitrate / 1000, true);

            if (mCallback != null) {
                mCallback.onBitrateSwitched(bitrate);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.switchBitrate(bitrate.id);
            }
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mAudioStreams != null && mAudioStreams.size() > 1;
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        final List<DataType.IdLanguage> streams = mAudioStreams;
        if (streams != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getAudioStreamId();
            for (final DataType.IdLanguage stream : streams) {
                if (stream.id == id) {
                    return stream;
                }
            }
        }
        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        setDefaultLanguage(language, null);
    }

    @Override
    public void setDefaultLanguage(String language, String languageName) {
        innerSetDefaultLanguage(language, languageName, false);
    }

    public void innerSetDefaultLanguage(String language, String languageName, boolean session) {
        // Null or empty values become empty strings before they are stored and passed to the
        // current player.
        language = !TextUtils.isEmpty(language) ? language : "";
        languageName = !TextUtils.isEmpty(languageName) ? languageName : "";

        if (session) {
            getConfigurator().setSessionDefaultLanguage(language, languageName);
        } else {
            getConfigurator().setDefaultLanguage(language, languageName);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultLanguage(language, languageName);
        }
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (stream != null) {
            // The stream's language becomes the session default, so a reopen in this session
            // selects it again.
            innerSetDefaultLanguage(stream.language, stream.name, true);

            if (mCallback != null) {
                mCallback.onAudioStreamSwitched(stream);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.switchAudioStream(stream.id);
            }

            if (isTrackingEnabled()) {
                final Bundle data = new Bundle();
                data.putString("what", "audio_track");
                // Tracking reports the stream name, or the language when the name is empty.
                data.putString("value", TextUtils.isEmpty(stream.name) ? stream.language : stream.name);
                mMediaTracker.trackMedia(data);
            }
        }
    }

    @Override
    public List<DataType.IdLanguage> getSubtitles() {
        return mSubtitles;
    }

    @Override
    public DataType.IdLanguage getCurrentSubtitle() {
        final List<DataType.IdLanguage> subtitles = mSubtitles;
        if (subtitles != null && mMediaPlayer != null) {
            final int id = mMediaPlayer.getSubtitleStreamId();
            for (final DataType.IdLanguage subtitle : subtitles) {
                if (subtitle.id == id) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    @Override
    public void switchSubtitle(DataType.IdLanguage stream) {
        // Unlike audio, the choice is not stored in the configurator, so a reopen does not restore
        // it; streams with id 0 or below are not tracked.
        if (stream != null) {
            if (mCallback != null) {
                mCallback.onSubtitleSwitched(stream);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.switchSubtitleStream(stream.id);
            }

            if (isTrackingEnabled() && stream.id > 0) {
                final Bundle data = new Bundle();
                data.putString("what", "text_track");
                data.putString("value", TextUtils.isEmpty(stream.name) ? stream.language : stream.name);
                mMediaTracker.trackMedia(data);
            }
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDebugInformation() {
        if (mMediaPlayer != null) {
            final DataType.PlayerInfo info = mMediaPlayer.getPlayerInfo();
            if (info != null) {
                return info.toString();
            }
        }
        return null;
    }

    @Override
    public void switchDebugMode(boolean debug) {
        // Only a real change notifies the callback.
        if (mDebugMode != debug) {
            mDebugMode = debug;
            if (mCallback != null) {
                mCallback.onDebugModeChanged(debug);
            }
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        // Reports 0 until captions have been detected, even if a channel was selected.
        return mClosedCaptionLoaded ? mClosedCaptionChannel : 0;
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        innerSetDefaultClosedCaption(channel, false);
    }

    public void innerSetDefaultClosedCaption(int channel, boolean session) {
        // Negative channels become 0, which is off.
        channel = Math.max(channel, 0);

        if (session) {
            getConfigurator().setSessionDefaultClosedCaption(channel);
        } else {
            getConfigurator().setDefaultClosedCaption(channel);
        }
    }

    @Override
    public void switchClosedCaption(int channel) {
        // The channel becomes both the session default and the current channel before it is
        // applied. Tracking reports "off" for 0 and "cc" for any other channel.
        channel = Math.max(channel, 0);

        innerSetDefaultClosedCaption(channel, true);

        this.mClosedCaptionChannel = channel;

        if (mCallback != null) {
            mCallback.onClosedCaptionSwitched(channel);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.selectClosedCaption(channel);
        }

        if (isTrackingEnabled()) {
            final Bundle data = new Bundle();
            data.putString("what", "text_track");
            data.putString("value", channel == 0 ? "off" : "cc");
            mMediaTracker.trackMedia(data);
        }
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // Only a real change notifies the listener.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void setPlaybackSpeed(double playbackSpeed) {
        if (mMediaPlayer != null) {
            // Clamped to the range 0.125 to 2.0. Example: 3.0 becomes 2.0 and 0.05 becomes 0.125.
            // Ignored when there is no player.
            mMediaPlayer.setPlaybackSpeed(Math.min(Math.max(playbackSpeed, 0.125), 2.0));
        }
    }

    @Override
    public double getPlaybackSpeed() {
        return mMediaPlayer != null ? mMediaPlayer.getPlaybackSpeed() : 1.0d;
    }

    @Override
    public void setMediaDrmCallback(MediaDrmCallback drmCallback) {
        mDRMCallback = drmCallback;
    }

    /**
     * For debugging purpose.
     *
     * @param debugging whether to turn on debugging.
     */
    static synchronized void setDebugging(boolean debugging) {
        // Before the library is loaded nothing is applied here; initPlayer sets the level from
        // MediaLog.isDebugging() when it loads the library.
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    void bindSurface(SurfaceHolder surfaceHolder) throws UnsupportedOperationException, NullPointerException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }

        // With a player, attaches the surface and resumes if play was requested. Without one,
        // opens the stored request, which stopped early because isSurfaceEnabled was false.
        mSurfaceHolder = surfaceHolder;
        final NeuPlayer player = this.mMediaPlayer;
        if (player != null) {
            player.setDisplay(mSurfaceHolder);
            if (mTargetState == 3) {
                innerResumeMedia(player, true, true);
            }
        } else {
            final MediaRequest request = this.mMediaRequest;
            if (request != null) {
                innerOpenMedia(request, false);
            }
        }
    }

    void setSupportPlayInBackground(boolean support) {
        mSupportPlayInBackground = support;
    }

    void unbindSurface(boolean isSupportNoDisplay) throws UnsupportedOperationException {
        if (!mVideo) {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }

        // Read before the holder is cleared, so it reflects whether a surface was required up to
        // now.
        final boolean surfaceEnabled = isSurfaceEnabled();

        mSurfaceHolder = null;

        // The player is kept without a display when the caller supports that, when no surface was
        // in use, or when background play is allowed. Otherwise the local player is released but
        // the request is kept.
        if (isSupportNoDisplay || !surfaceEnabled || mSupportPlayInBackground) {
            // Pauses only local playback that is playing while background play is off; remote
            // playback continues.
            if (!isMediaConnectionEnabled() && !mSupportPlayInBackground && mCurrentState == 3) {
                innerPauseMedia(this.mMediaPlayer, true, true);
            }
            if (this.mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        } else {
            if (!isMediaConnectionEnabled()) {
                // The position is saved before the release, which would otherwise lose it;
                // rebinding reopens and seeks to it.
                mSeekWhenPrepared = getSeekPositionAfterRestarted();
                innerReleaseMedia(false, false);
            }
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        mClosedCaptionRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setClosedCaptionRender(render);
        }
    }

    public void setSubtitleRender(SubtitleRender render) {
        mSubtitleRender = render;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSubtitleRender(render);
        }
    }

    private static void innerSetDebugging(boolean debugging) {
        if (debugging) {
            NeuPlayer.setLogLevel(255);
        } else {
            NeuPlayer.setLogLevel(6);
        }
    }

    /**
     * The shared path for user opens and internal reopens. A user open begins a configurator
     * session and takes the request's seek, while reopens keep whatever mSeekWhenPrepared the
     * caller set. Errors found before a player exists are reported only after onPreparing, so
     * listeners always see the open first.
     */
    private void innerOpenMedia(MediaRequest request, boolean user) throws NullPointerException {
        if (request == null) {
            throw new NullPointerException("Media request cannot be null.");
        }

        if (user) {
            getConfigurator().beginSession();
        }

        ErrorBuilder error = null;
        final String uri = request.getDataSource();
        // A null source is not thrown; it becomes an error that is reported after the open
        // notifications.
        if (uri == null) {
            error = new ErrorBuilder();
            error.set("Data source cannot be null.");
        }

        // Releases the previous player, clearing request state only on user opens; opening=true
        // tells listeners that this reset precedes a new open.
        innerReleaseMedia(user, true);
        MediaUtil.pauseAudio(mApplicationContext);

        this.mMediaRequest = request;
        // Set before any early return, so a pending ad or a missing surface still leaves the
        // manager in state 1.
        this.mCurrentState = 1;

        if (user) {
            this.mSeekWhenPrepared = request.getSeekWhenPrepared();
        }

        // Only the pre-open ad bit leads here; the default mode of 2 skips this step.
        if ((mAdvertisementMode & 1) != 0) {
            if (isAdvertisementAvailable(user)) {
                final MediaAdvertisement ad = this.mAdvertisement;
                if (ad != null) {
                    ad.onMediaOpen(request);

                    // Opening is deferred only when the ad actually started, that is when its
                    // callback set mAdvertisementStarted.
                    if (mAdvertisementStarted) {
                        this.mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;

                        // we have to wait until the playback of advertisement was completed to proceed.
                        return;
                    }
                }
            }
        }

        final MediaStrategy strategy = getMediaStrategy();
        // A cached decoder is reused across reopens. 0 forces a recompute, for example after a
        // strategy change or a clearing release.
        int decoder = this.mCurrentDecoder;
        if (decoder == 0) {
            if (error == null) {
                try {
                    decoder = computeDecoder(strategy, uri, request.getContentType());
                } catch (URISyntaxException e) {
                    error = new ErrorBuilder();
                    error.set("Illegal data source: " + uri);
                }
            }
            // Stays 0 when the source is null or cannot be parsed; the log then prints it as
            // unknown.
            setCurrentDecoder(decoder);
        }

        if (!mFirstOpened) {
            mFirstOpened = true;

            createTracker();

            if (mCallback != null) {
                mCallback.onOpen(request);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackOpen();
            }
        }

        // A video with no holder and no enabled connection stops here until bindSurface reopens
        // it. Pending errors continue so they can still be reported.
        if (error == null && !isSurfaceEnabled()) {
            return;
        }

        log(request, strategy, decoder);

        // Tells innerReleaseMedia that listeners have seen onPreparing, so a later reset or
        // release must be announced.
        mReady = true;
        if (mCallback != null) {
            mCallback.onPreparing(request);
        }

        if (isTrackingEnabled()) {
            mMediaTracker.trackPreparing();
        }

        if (error != null) {
            innerOnError(error.getMessage(), false);
        } else {
            final NeuPlayer player;
            try {
                // Stored before configuration, so that a failure below is released by
                // innerOnError.
                player = this.mMediaPlayer = createMediaPlayer(decoder);
            } catch (Exception e) {
                final StringBuffer temp = getStringBuffer();
                temp.append("Failed to create media player:\n").append(e.getMessage());
                innerOnError(temp, false);
                return;
            }

            bindListener(player, mMediaEventsListener);

            final MediaConfigurator configurator = getConfigurator();
            final int bandwidthMin = this.mMinBandwidth;
            final int bandwidthMax = fixThreshold(strategy, decoder, this.mMaxBandwidth);
            // The session bandwidth, capped for the software decoder. 0 is never sent to the
            // player.
            final int bandwidthDefault = fixBandwidth(strategy, configurator, decoder);
            final int cc = configurator.getSessionClosedCaption();
            final String language = configurator.getSessionLanguage();
            final String languageName = configurator.getSessionLanguageName();
            final boolean adStitchingEnabled = configurator.isAdStitchingEnabled();
            final String keyRedirectUrl = this.mKeyRedirectUrl;

            // The session channel becomes the current channel, so getCurrentClosedCaption reports
            // it once captions are detected.
            this.mClosedCaptionChannel = cc;

            player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
            player.setClosedCaptionRender(mClosedCaptionRender);
            player.setSubtitleRender(mSubtitleRender);
            player.setEnableOrDisableADStitcher(adStitchingEnabled);

            if (mVideo && this.mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }

            try {
                final ArrayMap<String, String> headers = new ArrayMap<>();
                // The User-Agent goes in first, so a caller header with the same key replaces it.
                headers.put("User-Agent", mUserAgent);

                if (mRequestHeaders != null && !mRequestHeaders.isEmpty()) {
                    headers.putAll(mRequestHeaders);
                }

                checkHttpProxyEnabled(player, request);

                player.setDataSource(uri, headers);
                // Cookies are scoped by this manager's id and are released by cleanupPlayer on a
                // clearing release.
                player.setCookieManager(this.mId);
                player.setPreciseSeek(true);

                if (mConnectionTimeout > 0 && mReadTimeout > 0 && mReadAllTimeout > 0) {
                    player.setHttpTimeout(mConnectionTimeout, mReadTimeout, mReadAllTimeout);
                }

                final MediaEncryption encryption = request.getMediaEncryption();
                if (encryption != null) {
                    player.setKeyData(encryption.getData());
                }

                // A pending seek is handed to the player before prepare and cleared, so
                // innerOnPrepared does not seek a second time.
                if (this.mSeekWhenPrepared != null) {
                    player.seekTo(mSeekWhenPrepared);
                    this.mSeekWhenPrepared = null;
                }

                if (keyRedirectUrl != null) {
                    player.setKeyRedirect(keyRedirectUrl, this.mKeyRedirectData);
                }

                // Skipped when both bounds are -1, which leaves the player unbounded.
                if (bandwidthMin > -1 || bandwidthMax > -1) {
                    player.setBandwidthRange(bandwidthMin, bandwidthMax);
                }

                if (bandwidthDefault > 0) {
                    player.setDefaultBitrate(bandwidthDefault);
                }

                if (cc > 0) {
                    player.selectClosedCaption(cc);
                }

                if (language != null || languageName != null) {
                    player.setDefaultLanguage(language, languageName);
                }

                // An explicit DRM callback wins. Otherwise, on API 18 and above, offline DASH
                // sources use the stored license key set and activate it, and other sources get a
                // callback only when both the license server and the token are non-empty.
                if (mDRMCallback != null) {
                    player.setMediaDrmCallback(mDRMCallback);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (Util.isOfflineDASHDataSource(uri)) {
                        player.setKeySetId(DRMLicenseManager.getInstance().queryLicenseKeySetId(uri));
                        DRMLicenseManager.getInstance().activeLicense(uri);
                    } else {
                        final String server = request.getDRMLicenseServer();
                        final String token = request.getDRMToken();

                        if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(token)) {
                            player.setMediaDrmCallback(new WidevineMediaDrmCallback(server, token));
                        }
                    }
                }

                // Taken just before prepareAsync so that onPrepared measures preparation alone.
                mStartPreparing = SystemClock.uptimeMillis();

                player.prepareAsync();
            } catch (Exception e) {
                final StringBuffer temp = getStringBuffer();
                temp.append("Unable to connect: ").append(uri);
                innerOnError(temp, false);
            }
        }
    }

    private void checkHttpProxyEnabled(NeuPlayer player, MediaRequest request) {
        player.setEnableProxy(MediaLog.isHttpProxyEnabled());
    }

    /**
     * Builds a multi-line description of the request, headers, strategy and decoder in the shared
     * buffer; it runs only when logging is enabled.
     */
    private void log(MediaRequest request, MediaStrategy strategy, int decoder) {
        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer temp = getStringBuffer();
            final String spacing = "    ";

            temp.append("Open media request:\n");
            request.toString(temp, spacing);

            temp.append("\n \nPlayer information:\n");
            temp.append(spacing).append("id: '").append(mId).append("'\n");

            temp.append(spacing).append("headers: {");
            final Map<String, String> headers = mRequestHeaders;
            if (headers != null && !headers.isEmpty()) {
                String innerSpacing = "\n";
                if (spacing != null) {
                    innerSpacing += spacing + spacing;
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    temp.append(innerSpacing).append(entry.getKey()).append(": ").append(entry.getValue());
                }
            }
            temp.append("}\n");

            temp.append(spacing).append("strategy: '");
            strategy.toString(temp);
            temp.append("'\n");

            temp.append(spacing).append("decoder: '");
            switch (decoder) {
                case 1:
                    temp.append("native_hardware");
                    break;
                case 2:
                    temp.append("garlavo_hardware");
                    break;
                case 3:
                    temp.append("garlavo_software");
                    break;
                case 4:
                    temp.append("remote_connection");
                    break;
                default:
                    temp.append("unknown (illegal data source)");
                    break;
            }
            temp.append("'\n");

            temp.append(spacing).append("version: '").append("7.0922").append("'\n");
            temp.append(spacing).append("core_version: '").append("18.5.3").append("'");

            MediaLog.i(TAG, temp);
        }
    }

    /**
     * keepPosition captures the resume position first. With interference, the restart listener may
     * take over by returning true; otherwise the request is reopened with that position queued.
     * Example: on-demand media playing at 42000 ms reopens and seeks to 42000.
     */
    private void innerRestartMedia(boolean keepPosition, boolean interference) {
        Long position = null;
        if (keepPosition) {
            position = getSeekPositionAfterRestarted();
        }

        boolean restart = false;
        if (interference && mOnRequestRestartListener != null) {
            restart = mOnRequestRestartListener.onRequestRestart(position);
        }

        if (!restart && mMediaRequest != null) {
            mSeekWhenPrepared = position;
            innerOpenMedia(mMediaRequest, false);
        }
    }

    /**
     * Does nothing without a surface. interference=false is used when the remote side already
     * changed state, so only the state, callbacks and tracking are updated and start is not
     * called.
     */
    private void innerResumeMedia(NeuPlayer player, boolean user, boolean interference) {
        if (isSurfaceEnabled()) {
            mCurrentState = 3;

            startUpdatePosition();

            if (!player.isPlaying() && interference) {
                player.start();
            }

            if (mCallback != null) {
                mCallback.onResume(user);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackResume(user);
            }
        }
    }

    /**
     * Unlike resume, there is no surface check. The timer is started so listeners still receive
     * the paused position.
     */
    private void innerPauseMedia(NeuPlayer player, boolean user, boolean interference) {
        mCurrentState = 4;

        startUpdatePosition();

        if (player.isPlaying() && interference) {
            player.pause();
        }

        if (mCallback != null) {
            mCallback.onPause(user);
        }

        if (isTrackingEnabled()) {
            mMediaTracker.trackPause(user);
        }
    }

    /**
     * clearMedia=true forgets the request; false keeps it for a reopen. Reset and release are
     * announced only if onPreparing was. A keeping release defers onRelease through
     * mWaitingOnReleaseListener until the next clearing release.
     */
    private void innerReleaseMedia(boolean clearMedia, boolean opening) {
        final boolean wasPlayerReady = mReady;
        final NeuPlayer player = mMediaPlayer;

        if (wasPlayerReady) {
            mReady = false;

            if (mCallback != null) {
                mCallback.onReset(opening);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackReset(opening);
            }
        }

        if (clearMedia) {
            if (wasPlayerReady || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;

                if (mCallback != null) {
                    mCallback.onRelease(opening);
                }

                if (isTrackingEnabled()) {
                    mMediaTracker.trackRelease(opening);
                }

                destroyTracker();
            }
        } else if (wasPlayerReady) {
            mWaitingOnReleaseListener = true;
        }

        mCurrentState = 0;

        if (player != null) {
            player.stop();
            // Listeners are detached so that later events from the stopped player no longer reach
            // this manager.
            bindListener(player, null);
            mMediaPlayer = null;
        }

        mAdvertisementWaitingLiveSeekCompetition = false;

        if (mAdvertisement != null) {
            // Any ad is released together with the media; mAdvertisementReleasing stops its stop
            // callback from reopening anything.
            releaseAdvertisement(mAdvertisement);
        }

        // Resets the caption flag, timing and the bitrate and audio lists. Subtitles and
        // thumbnails are left as they are until the next prepare replaces them.
        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;

        if (clearMedia) {
            // Only a clearing release drops the cookies, resets the decoder for recomputation and
            // clears the pending seek, request and error.
            cleanupPlayer(mId);

            mFirstOpened = false;
            mFirstPrepared = false;

            setCurrentDecoder(0);

            mSeekWhenPrepared = null;
            mMediaRequest = null;
            mMediaErrorDirty = true;
            mAdvertisementFirstCompleted = false;
        }

        System.gc();
    }

    /**
     * guaranteed=true marks an error reported by the player, whose details are in mMediaError;
     * getLastError returns it only in that case. The player is released but the request is kept,
     * so a later resume reopens it.
     */
    private void innerOnError(CharSequence message, boolean guaranteed) {
        mMediaErrorDirty = !guaranteed;

        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }

        if (isTrackingEnabled()) {
            mMediaTracker.trackError(guaranteed);
        }

        if (mOnErrorListener != null) {
            mOnErrorListener.onError(message);
        }

        innerReleaseMedia(false, false);

        // Set after the release, which would otherwise leave the state at 0.
        mCurrentState = 6;
        mTargetState = 6;
    }

    private void innerOnWarning(String message) {
        if (message != null && MediaLog.isLoggingEnabled()) {
            MediaLog.e(TAG, message);
        }

        if (isTrackingEnabled()) {
            mMediaTracker.trackWarning(message);
        }
    }

    /**
     * Shared by onPrepared, the ad stop callback and the live seek that follows an ad. Sets state
     * 2, applies any pending seek and publishes the track lists, then moves to the target state if
     * enabled.
     */
    private void innerOnPrepared(NeuPlayer player, long delay) {
        mCurrentState = 2;

        startUpdatePosition();

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }

        if (isTrackingEnabled()) {
            mMediaTracker.trackPrepared(delay);
        }

        if (mSeekWhenPrepared != null) {
            player.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }

        if (mBitrates != null && mCallback != null) {
            // a session bandwidth of 0 means automatic bitrate selection
            final int defaultBitrateId = getConfigurator().getSessionBandwidth() != 0
                    ? player.getBitrateId() : -1;
            mCallback.onBitrateLoaded(mBitrates, defaultBitrateId);
        }

        if (mClosedCaptionLoaded) {
            innerOnClosedCaptionDetected();
        }

        if (mAudioStreams != null && mCallback != null) {
            final int defaultStreamId = player.getAudioStreamId();
            mCallback.onAudioStreamLoaded(mAudioStreams, defaultStreamId);
        }

        if (mSubtitles != null && mCallback != null) {
            final int defaultStreamId = player.getSubtitleStreamId();
            mCallback.onSubtitleLoaded(mSubtitles, defaultStreamId);
        }

        if (mThumbnails != null && mCallback != null) {
            mCallback.onThumbnailLoaded(mThumbnails);
        }

        // While disabled, for example during an ad, the player stays prepared;
        // innerSetMediaEnabled resumes it later if the target is playing.
        if (mEnabled) {
            switch (mTargetState) {
                case 3:
                    innerResumeMedia(player, false, true);
                    break;
                case 4:
                    innerPauseMedia(player, false, true);
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null) {
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
        }
    }

    private void innerSetMediaEnabled() {
        // Only a real change acts: enabling resumes if play was requested, and disabling pauses if
        // playing. Outside a playback state only the flag changes.
        final boolean enabled = mRequestedEnabled && !mAdvertisementStarted;
        if (mEnabled != enabled) {
            mEnabled = enabled;

            if (isInPlaybackState()) {
                if (enabled) {
                    if (mTargetState == 3) {
                        innerResumeMedia(this.mMediaPlayer, true, true);
                    }
                } else {
                    if (mCurrentState == 3) {
                        innerPauseMedia(this.mMediaPlayer, true, true);
                    }
                }
            }
        }
    }

    /**
     * For the software decoder, a non-zero session bandwidth above softwareBandwidthThreshold is
     * lowered to it; 0 and a threshold of -1 leave it unchanged. Example: session 3000 with
     * threshold 1500 gives 1500.
     */
    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        int bandwidth = configurator.getSessionBandwidth();
        if (decoder == 3 && bandwidth != 0) {
            final int bandwidthThreshold = strategy.softwareBandwidthThreshold;
            if (bandwidthThreshold > -1 && bandwidth > bandwidthThreshold) {
                bandwidth = bandwidthThreshold;
            }
        }
        return bandwidth;
    }

    /**
     * For the software decoder with a threshold set, the maximum becomes the smaller of the two
     * values, or the threshold when unbounded. Example: threshold 1500 with max -1 gives 1500, and
     * with max 1000 gives 1000.
     */
    private int fixThreshold(MediaStrategy strategy, int decoder, int threshold) {
        if (decoder == 3) {
            final int bandwidthThreshold = strategy.softwareBandwidthThreshold;
            if (bandwidthThreshold > -1) {
                threshold = threshold > -1 ? Math.min(threshold, bandwidthThreshold) : bandwidthThreshold;
            }
        }
        return threshold;
    }

    private boolean isSurfaceEnabled() {
        // Audio never needs a surface; video needs a bound holder unless a remote connection is
        // enabled.
        return !mVideo || mSurfaceHolder != null || isMediaConnectionEnabled();
    }

    /**
     * Initializes the library first and throws if that fails. Locally, 1 maps to the native type,
     * 2 to the auto type, and 3 or anything else to the software type. With a connection enabled,
     * the decoder is ignored and the remote control is wrapped.
     */
    private NeuPlayer createMediaPlayer(int decoder) throws IllegalStateException,
            NullPointerException, URISyntaxException {
        final Context context = mApplicationContext;

        if (!initPlayer(context)) {
            throw new IllegalStateException("Failed to init player library.");
        }

        final NeuPlayer player;
        if (!isMediaConnectionEnabled()) {
            switch (decoder) {
                case 1: {
                    player = new NeuPlayer(DataType.PlayerType.Native);
                    break;
                }
                case 2: {
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
                    break;
                }
                case 3: {
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                    break;
                }
                default: {
                    player = new NeuPlayer(DataType.PlayerType.GarlaVoSoftware);
                    break;
                }
            }
        } else {
            player = new NeuPlayer(new WrappedAbstractPlayer(mMediaConnection.getRemoteControl(this, mMediaRequest)));
        }

        return player;
    }

    /**
     * A remote connection always uses 4. MP4 sources use the native decoder (1). Other sources use
     * a GarlaVo decoder unless native is preferred and the SDK lies within [minHardwareDecoderSDK,
     * maxHardwareDecoderSDK]. Example: preferred 1, range 16..28, SDK 30 gives 2.
     */
    private int computeDecoder(MediaStrategy strategy, String dataSource, String contentType) throws URISyntaxException {
        int decoder;
        if (isMediaConnectionEnabled()) {
            decoder = 4;
        } else {
            decoder = 1;

            int preferredDecoder = strategy.preferredDecoder;

            final DataType.SourceType sourceType = NeuPlayer.checkSourceType(dataSource);

            if (sourceType != DataType.SourceType.MP4) {
                boolean useGarlavoDecoder = true;

                if (preferredDecoder == 1) {
                    final int sdk = android.os.Build.VERSION.SDK_INT;
                    useGarlavoDecoder = sdk > strategy.maxHardwareDecoderSDK
                            || sdk < strategy.minHardwareDecoderSDK;
                }

                if (useGarlavoDecoder) {
                    // Software (3) only when preferred; any other preference falls to GarlaVo
                    // hardware (2).
                    decoder = preferredDecoder == 3 ? 3 : 2;
                }
            }
        }
        return decoder;
    }

    /**
     * A content type, when given, decides the result; otherwise the URI itself is examined.
     */
    private static boolean isMP4DataSource(URI uri, String contentType) {
        return contentType != null ? "video/mp4".equalsIgnoreCase(contentType) : MediaUtil.isMP4DataSource(uri);
    }

    /**
     * Same rule as the MP4 check, but for the HLS playlist content type.
     */
    private static boolean isM3u8DataSource(URI uri, String contentType) {
        return contentType != null ? "application/x-mpegURL".equalsIgnoreCase(contentType) : MediaUtil.isM3u8DataSource(uri);
    }

    /**
     * Notifies the callback only on a real change.
     */
    private void setCurrentDecoder(int currentDecoder) {
        if (mCurrentDecoder != currentDecoder) {
            mCurrentDecoder = currentDecoder;
            if (mCallback != null) {
                mCallback.onDecoderChanged(currentDecoder);
            }
        }
    }

    /**
     * Has two stages, each done once per process: loading the native library and setting its log
     * level, then init, license and HTTPS certificates. A failed stage returns false without
     * setting its flag, so the next call retries from that stage.
     */
    public static synchronized boolean initPlayer(Context context) {
        if (!sLibraryLoaded) {
            if (!LibNeuPlayer.loadLibrary(context)) {
                return false;
            }

            MediaPlayerManager.innerSetDebugging(MediaLog.isDebugging());
            sLibraryLoaded = true;
        }

        if (!sLibraryInitialized) {
            if (!NeuPlayer.init()) {
                return false;
            }

            final String license = generateLicense(context);

            NeuPlayer.setLicense(license);
            NeuPlayer.initHttps(R.raw.cacert);

            sLibraryInitialized = true;
        }

        return true;
    }

    /**
     * Uses the "nlmediaplayer_m_license" string resource first, then the "m_license" raw resource,
     * each trimmed; blank values are skipped. The last fallback depends on whether the package
     * name starts with "com.garlavo.".
     */
    private static String generateLicense(Context context) {
        final String packageName = context.getPackageName();
        final Resources resources = context.getResources();

        final int keyId = resources.getIdentifier("nlmediaplayer_m_license", "string", packageName);
        if (keyId != 0) {
            final String key = resources.getString(keyId);
            if (key != null) {
                final String trimmed = key.trim();
                if (trimmed.length() != 0) {
                    return trimmed;
                }
            }
        }

        final int fileId = resources.getIdentifier("m_license", "raw", packageName);
        if (fileId != 0) {
            final String data = MediaUtil.readDataFromStream(resources.openRawResource(fileId));
            if (data != null) {
                final String trimmed = data.trim();
                if (trimmed.length() != 0) {
                    return trimmed;
                }
            }
        }

        return packageName.startsWith("com.garlavo.")
                ? "NEUPLAYER_LICENSE_PLACEHOLDER"
                : "";
    }

    /**
     * Skipped when the library was never set up, because no player could have registered a cookie
     * manager then.
     */
    public static synchronized void cleanupPlayer(int id) {
        if (sLibraryLoaded && sLibraryInitialized) {
            NeuPlayer.releaseCookieManager(id);
        }
    }

    /**
     * The playback states are 2, 3, 4 and 5, and a player must also exist; completed media still
     * counts, so its position stays readable.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != 0
                && mCurrentState != 1 && mCurrentState != 6;
    }

    /**
     * A pending seek wins. Otherwise it returns the current position for on-demand media in a
     * playback state that has not completed, and null for live or completed media, so those
     * restart at the live edge or from the start.
     */
    private Long getSeekPositionAfterRestarted() {
        if (mSeekWhenPrepared != null) {
            return mSeekWhenPrepared;
        } else {
            return (isInPlaybackState() && !isLive() && mCurrentState != 5)
                    ? mMediaPlayer.getCurrentPosition() : null;
        }
    }

    /**
     * Clears and returns the single shared buffer; each caller must finish with it before the next
     * call.
     */
    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        } else {
            mStringBuffer.setLength(0);
        }
        return mStringBuffer;
    }

    /**
     * The timer starts only when a listener exists and the player is in a playback state.
     */
    private void startUpdatePosition() {
        if (canUpdatePosition()) {
            mPositionTimer.startUpdate();
        }
    }

    private boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        this.mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCuePointEventListener(OnCuePointEventListener listener) {
        this.mOnCuePointEventListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        this.mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        this.mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(OnAdStitcherUpdateListener listener) {
        mOnAdStitcherUpdateListener = listener;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        // Uses a default interval of 500 ms.
        addOnPositionUpdateListener(listener, 500);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException {
        if (listener == null) {
            throw new NullPointerException("Listener must NOT be null.");
        }
        // The interval must be positive; re-adding a listener that is already registered keeps its
        // original interval.
        if (interval <= 0) {
            throw new IllegalArgumentException("Interval must greater than 0.");
        }

        mPositionUpdateWrappers.add(new PositionUpdateWrapper(listener, interval));
        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (listener != null) {
            final Set<PositionUpdateWrapper> wrappers = mPositionUpdateWrappers;

            PositionUpdateWrapper wrapperToRemove = null;
            for (final PositionUpdateWrapper wrapper : wrappers) {
                if (wrapper != null && wrapper.listener == listener) {
                    wrapperToRemove = wrapper;
                    break;
                }
            }

            if (wrapperToRemove != null) {
                wrappers.remove(wrapperToRemove);
            }
        }
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        // Moves the change listener from the old connection to the new one. Restarts, keeping the
        // position, when the new connection is enabled or the enabled state flips; example: moving
        // from an enabled to a disabled connection restarts locally.
        if (mMediaConnection != connection) {
            final boolean lastEnabled = isMediaConnectionEnabled(mMediaConnection);
            final boolean currEnabled = isMediaConnectionEnabled(connection);

            if (mMediaConnection != null) {
                mMediaConnection.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            }

            if (connection != null) {
                connection.addOnConnectionChangedListener(mOnConnectionChangedListener);
            }

            mMediaConnection = connection;

            if (currEnabled || lastEnabled != currEnabled) {
                if (mCallback != null) {
                    mCallback.onConnectionChanged(connection, currEnabled);
                }

                innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return isMediaConnectionEnabled(mMediaConnection);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    private static boolean isMediaConnectionEnabled(MediaConnection mediaConnection) {
        return mediaConnection != null && mediaConnection.isEnabled();
    }

    @Override
    public boolean checkExtraFeatures(int candidateFeatures) {
        // True if any of the candidate bits is set in the player's extend flags; always false
        // without a player.
        return mMediaPlayer != null && (mMediaPlayer.getExtendFlags() & candidateFeatures) != 0;
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mAdvertisementMode = mode;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mAdvertisementFirstCompleted;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        // The previous ad is released and unregistered before the callback is registered on the
        // new one.
        final MediaAdvertisement last = mAdvertisement;
        if (advertisement != last) {
            mAdvertisement = advertisement;

            if (last != null) {
                releaseAdvertisement(last);
                last.unregisterCallback();
            }

            if (advertisement != null) {
                advertisement.registerCallback(mAdvertisementCallback);
            }
        }
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        // Offers an ad with no media request. If it starts, the runnable is kept and runs when the
        // ad stops; otherwise the runnable runs right away. Returns whether the ad started.
        boolean started = false;

        final MediaAdvertisement advertisement = mAdvertisement;
        if (advertisement != null) {
            advertisement.onMediaOpen(null);

            if (mAdvertisementStarted) {
                started = true;
            }
        }

        if (!started) {
            mAdvertisementRunnable = null;
            if (runnable != null) {
                runnable.run();
            }
        } else {
            mAdvertisementRunnable = runnable;
        }

        return started;
    }

    @Override
    public void resumeAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.resumeAdvertisement();
        }
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null) {
            mAdvertisement.pauseAdvertisement();
        }
    }

    private boolean isAdvertisementAvailable(boolean reopen) {
        // Ads require a request that allows them (or no request at all), no enabled remote
        // connection, and either a reopen or no ad completed yet for this request.
        return (mMediaRequest == null || mMediaRequest.isAdvertisementEnabled())
                && !isMediaConnectionEnabled()
                && (reopen || !mAdvertisementFirstCompleted);
    }

    private boolean setAdvertisementStarted(boolean started) {
        // Stopping always clears the waiting state. Only a real change updates the flag and
        // recomputes the enable state, and the return value reports that change.
        boolean changed = false;

        if (!started) {
            mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
        }

        if (mAdvertisementStarted != started) {
            changed = true;
        }

        if (changed) {
            mAdvertisementStarted = started;
            innerSetMediaEnabled();
        }

        return changed;
    }

    private void stopAdvertisement(MediaAdvertisement ad) {
        // Only a real stop notifies the callback and runs the pending runnable; the runnable is
        // dropped in every case.
        if (setAdvertisementStarted(false)) {
            if (mCallback != null) {
                mCallback.onAdvertisementStop(ad);
            }

            if (mAdvertisementRunnable != null) {
                mAdvertisementRunnable.run();
            }
        }

        mAdvertisementRunnable = null;
    }

    private void releaseAdvertisement(MediaAdvertisement ad) {
        stopAdvertisement(ad);

        // The flag is held around onMediaRelease so that a stop callback it triggers does not
        // resume media, and finally clears it even if the release throws.
        mAdvertisementReleasing = true;
        try {
            ad.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // Destroys the current tracker first; the new analytics creates its tracker on the next
        // first open.
        destroyTracker();
        mMediaAnalytics = analytics;
    }

    private void createTracker() {
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    private void destroyTracker() {
        if (mMediaAnalytics != null && mTrackerCreated) {
            mMediaAnalytics.destroyTracker(mMediaTracker);
        }

        mTrackerCreated = false;
        mMediaTracker = null;
    }

    private boolean isTrackingEnabled() {
        // Tracking is suspended while a remote connection is enabled.
        return mMediaTracker != null && !isMediaConnectionEnabled();
    }

    @Override
    public List<DataType.IdThumbnail> getThumbnails() {
        return mThumbnails;
    }

    /**
     * Passing null detaches all of the player's listeners at once.
     */
    private static void bindListener(NeuPlayer player, MediaEventsListener listener) {
        player.setOnPreparedListener(listener);
        player.setOnBitrateChangedListener(listener);
        player.setOnClosedCaptionDetectedListener(listener);
        player.setOnCodecInformationListener(listener);
        player.setOnID3DataStreamListener(listener);
        player.setOnSeekCompletedListener(listener);
        player.setOnSeekRangeChangedListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnBufferTimeListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
        player.setOnADClickListener(listener);
    }

    /**
     * equals matches either another wrapper or a bare listener, by the listener alone, and
     * hashCode follows it, so the interval is not part of identity.
     */
    private static final class PositionUpdateWrapper {

        final long interval;
        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            OnPositionUpdateListener another;
            if (o instanceof PositionUpdateWrapper) {
                another = ((PositionUpdateWrapper) o).listener;
            } else if (o instanceof OnPositionUpdateListener) {
                another = (OnPositionUpdateListener) o;
            } else {
                another = null;
            }

            return another != null && listener.equals(another);
        }
    }

    /**
     * Receives events only while bound to the current player; innerReleaseMedia unbinds it from
     * each player it stops.
     */
    private class MediaEventsListener
            implements NeuPlayer.OnPreparedListener, NeuPlayer.OnBitrateChangedListener,
            NeuPlayer.OnClosedCaptionDetectedListener, NeuPlayer.OnID3DataStreamListener,
            NeuPlayer.OnCodecInformationListener, NeuPlayer.OnSeekCompletedListener,
            NeuPlayer.OnSeekRangeChangedListener, NeuPlayer.OnVideoSizeChangedListener,
            NeuPlayer.OnBufferTimeListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener,
            NeuPlayer.OnADClickListener {

        /**
         * Computes the delay, refreshes the track lists, and may hand off to a post-prepare ad;
         * otherwise it finishes through innerOnPrepared. Example: prepareAsync at 10000 ms uptime
         * and prepared at 10750 gives 750, or -1 if no start was recorded.
         */
        @Override
        public void onPrepared(NeuPlayer player) {
            final Long start = mStartPreparing;
            final long delay = start != null ? SystemClock.uptimeMillis() - start : -1;

            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer temp = getStringBuffer();
                temp.append("Media prepared in ").append(delay).append(" milliseconds.");
                MediaLog.i(TAG, temp);
            }

            // ready is false on the first prepare after a clearing release, which passes
            // reopen=true so the ad is offered even if one completed before.
            final boolean ready = mFirstPrepared;
            mFirstPrepared = true;

            resetCurrentBitrates(player);
            resetCurrentAudioStreams(player);
            resetCurrentSubtitles(player);
            resetThumbnails(player);

            if ((mAdvertisementMode & 2) != 0) {
                if (isAdvertisementAvailable(!ready)) {
                    final MediaAdvertisement ad = mAdvertisement;
                    if (ad != null) {
                        // Live streams report a duration of -1 to the ad.
                        long duration = -1;
                        if (!player.isLive()) {
                            duration = player.getDuration();
                        }

                        ad.onMediaPrepared(mMediaRequest, duration);

                        if (mAdvertisementStarted) {
                            mPreparingDelay = delay;
                            mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;

                            // we have to wait until the playback of advertisement was completed to proceed.
                            return;
                        }
                    }
                }
            }

            innerOnPrepared(player, delay);
        }

        /**
         * For the software decoder, keeps only bitrates at or below threshold times 1000, then
         * sorts them ascending and makes the list read-only; an empty result becomes null.
         * Example: with threshold 1500, bitrates 800000 and 2000000 keep only 800000.
         */
        private void resetCurrentBitrates(NeuPlayer player) {
            List<DataType.IdBitrate> bitrates = player.getBitrates();
            if (bitrates != null && !bitrates.isEmpty()) {
                if (mCurrentDecoder == 3) {
                    final MediaStrategy strategy = getMediaStrategy();
                    final int bandwidthThreshold = strategy.softwareBandwidthThreshold * 1000;
                    // An unset threshold of -1 becomes -1000 here, so this test fails and no
                    // filtering happens.
                    if (bandwidthThreshold > -1) {
                        List<DataType.IdBitrate> fixedBitrates = null;
                        for (DataType.IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= bandwidthThreshold) {
                                if (fixedBitrates == null) {
                                    fixedBitrates = new ArrayList<>();
                                }

                                fixedBitrates.add(bitrate);
                            }
                        }
                        bitrates = fixedBitrates;
                    }
                }

                if (bitrates != null && !bitrates.isEmpty()) {
                    Collections.sort(bitrates, MediaPlayerManager.BITRATE_COMPARATOR);
                    bitrates = Collections.unmodifiableList(bitrates);
                } else {
                    bitrates = null;
                }
            } else {
                bitrates = null;
            }

            mBitrates = bitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer player) {
            List<DataType.IdLanguage> streams = player.getAudioStreams();
            if (streams != null && !streams.isEmpty()) {
                streams = Collections.unmodifiableList(streams);
            } else {
                streams = null;
            }
            mAudioStreams = streams;
        }

        private void resetCurrentSubtitles(NeuPlayer player) {
            List<DataType.IdLanguage> streams = player.getSubtitleStreams();
            if (streams != null && !streams.isEmpty()) {
                streams = Collections.unmodifiableList(streams);
            } else {
                streams = null;
            }
            mSubtitles = streams;

            // When subtitles exist and the player began with a stream id of 0 or more, it is
            // switched to -1 before listeners receive the list.
            if (mSubtitles != null && player.getSubtitleStreamId() >= 0) {
                player.switchSubtitleStream(-1);
            }
        }

        private void resetThumbnails(NeuPlayer player) {
            List<DataType.IdThumbnail> streams = player.getThumbnailStreams();
            if (streams != null && !streams.isEmpty()) {
                streams = Collections.unmodifiableList(streams);
            } else {
                streams = null;
            }
            mThumbnails = streams;
        }

        @Override
        public void onBitrateChanged(NeuPlayer player, int id) {
            if (mCallback != null) {
                mCallback.onBitrateChanged(id);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateChanged(id);
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, boolean enabled) {
            // Only the first detection counts. Before prepare it is only remembered, and
            // innerOnPrepared reports it.
            if (enabled && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;

                if (isInPlaybackState()) {
                    innerOnClosedCaptionDetected();
                }
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer player, int channel, boolean enabled) {

        }

        @Override
        public void onID3DataStream(NeuPlayer player, long dts, long sequence, byte[] data, int length) {
            if (mOnID3DataStreamUpdateListener != null) {
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(dts, sequence, data, length);
            }

            checkAdListCuePoint(data, length);
        }

        /**
         * Decodes the ID3 bytes as UTF-8 and parses the filtered plist XML; the root dict's
         * "ad-list" array is scanned in order. The first entry whose cueType is "PreStart" fires
         * onCueOut, and the first with "PostStop" fires onCueIn; the scan then stops.
         */
        private void checkAdListCuePoint(byte[] data, int length) {
            if (data != null && data.length != 0) {
                if (null != mOnCuePointEventListener) {
                    try {
                        // length, not data.length, bounds the decoded text.
                        final String id3Info = new String(data, 0, length, "UTF-8");
                        final String xml = PListUtil.filterPListData(id3Info);

                        if (!TextUtils.isEmpty(xml)) {
                            final PListData pListData = PListUtil.parse(xml);
                            if (null != pListData && null != pListData.getpList()) {
                                final Dict dict = (Dict) pListData.getpList().getRootElement();
                                final Map<String, PListObject> configMap = dict.getConfigMap();
                                if (configMap != null && !configMap.isEmpty() && configMap.containsKey("ad-list")) {
                                    final Array adList = (Array) configMap.get("ad-list");
                                    if (null != adList && !adList.isEmpty()) {
                                        for (PListObject object : adList) {
                                            final Dict cuePoint = (Dict) object;
                                            final PListObject cueTypeItem = cuePoint.getConfigMap().get("cueType");
                                            if (null != cueTypeItem) {
                                                final String cueType = ((com.longevitysoft.android.xml.plist.domain.String) cueTypeItem).getValue();
                                                if (!TextUtils.isEmpty(cueType)) {
                                                    if (TextUtils.equals(cueType, "PreStart")) {
                                                        mOnCuePointEventListener.onCueOut();
                                                        return;
                                                    } else if (TextUtils.equals(cueType, "PostStop")) {
                                                        mOnCuePointEventListener.onCueIn();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCodecInformationReady(NeuPlayer player) {
            final Map<String, String> information = player.getInformations();

            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(information);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackCodecInformationReady(information);
            }
        }

        @Override
        public void onSeekCompleted(NeuPlayer player) {
            // The flag is cleared first, so only one seek completes the deferred preparation;
            // every other seek is reported to the callback and the tracker.
            final boolean inAdMode = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;

            if (inAdMode) {
                final Long delay = mPreparingDelay;
                innerOnPrepared(player, delay != null ? delay : -1);
            } else {
                if (mCallback != null) {
                    mCallback.onSeekCompleted();
                }

                if (isTrackingEnabled()) {
                    mMediaTracker.trackSeekCompleted();
                }
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange seekRange) {
            if (mCallback != null) {
                mCallback.onSeekRangeChanged(seekRange);
            }
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer player, int width, int height) {
            if (MediaLog.isLoggingEnabled()) {
                final StringBuffer temp = getStringBuffer();
                temp.append("Video size changed: ").append(width).append(" * ").append(height);
                MediaLog.d(TAG, temp);
            }

            // Zero sizes are logged but not forwarded.
            if (width != 0 && height != 0 && mCallback != null) {
                mCallback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onBufferStart(NeuPlayer player) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.i(TAG, "Start buffering....");
            }

            if (mCallback != null) {
                mCallback.onBufferStateChanged(true);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackBufferStart();
            }
        }

        @Override
        public void onBufferFinish(NeuPlayer player, long millisecond) {
            if (MediaLog.isLoggingEnabled()) {
                MediaLog.i(TAG, "Stop buffering....");
            }

            if (mCallback != null) {
                mCallback.onBufferStateChanged(false);
                mCallback.onBufferTime(millisecond);
            }

            if (isTrackingEnabled()) {
                mMediaTracker.trackBufferComplete(millisecond);
            }
        }

        /**
         * Stops the player but keeps it, so state 5 remains a playback state for position queries;
         * the timer is started so listeners get the final position.
         */
        @Override
        public void onCompletion(NeuPlayer player) {
            player.stop();

            mCurrentState = 5;
            mTargetState = 5;

            startUpdatePosition();

            if (isTrackingEnabled()) {
                mMediaTracker.trackCompletion();
            }

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(NeuPlayer player, int what, int extra, String message) {
            // Copies the native details into the shared MediaError and reports them as guaranteed,
            // which makes getLastError return them.
            final MediaError error = mMediaError;
            error.what = what;
            error.extra = extra;
            error.message = message;

            innerOnError(error.append(getStringBuffer()), true);
        }

        @Override
        public boolean onWarning(NeuPlayer nePlayer, String message) {
            // Warnings are logged and tracked without changing any state.
            innerOnWarning(message);
            return true;
        }

        @Override
        public boolean onDownloadError(NeuPlayer nePlayer, DataType.DownloadError error) {
            // Only logs the download counts and description; the state stays unchanged.
            if (error != null && MediaLog.isLoggingEnabled()) {
                final StringBuffer temp = getStringBuffer();
                temp.append("Download Error:");
                temp.append("\n    ").append("m3u8 count: ").append(error.m3u8Count);
                temp.append("\n    ").append("ts count: ").append(error.tsCount);
                temp.append("\n    ").append("key count: ").append(error.keyCount);
                temp.append("\n    ").append("description: ").append(error.description);

                MediaLog.e(TAG, temp);
            }

            return false;
        }

        @Override
        public void onADClickStart(String url, String backupUrl) {
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdStart(AdStitching.AdStitchingUtil.createAdStitching(url, backupUrl));
            }
        }

        @Override
        public void onADClickEnd() {
            if (mOnAdStitcherUpdateListener != null) {
                mOnAdStitcherUpdateListener.onAdEnd();
            }
        }
    }

    /**
     * Adapts a MediaConnection remote control to AbstractPlayer so that NeuPlayer drives remote
     * playback like a local decoder. Calls pass straight through, and remote callbacks go to
     * whichever AbstractPlayer listeners NeuPlayer registered.
     */
    private class WrappedAbstractPlayer implements AbstractPlayer {

        private final MediaConnection.RemoteControl mRemoteControl;

        private AbstractPlayer.OnPreparedListener mOnPreparedListener;
        private AbstractPlayer.OnClosedCaptionDetectedListener mOnClosedCaptionDetectedListener;
        private AbstractPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
        private AbstractPlayer.OnCompletionListener mOnCompletionListener;
        private AbstractPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
        private AbstractPlayer.OnBufferingStatusListener mOnBufferingStatusListener;
        private AbstractPlayer.OnSeekCompletedListener mOnSeekCompletedListener;
        private AbstractPlayer.OnErrorListener mOnErrorListener;
        private final MediaConnection.RemoteControl.Callback mRemotePlayerCallback = new MediaConnection.RemoteControl.Callback() {
            @Override
            public void onPrepared(MediaConnection.RemoteControl control) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onVideoSizeChanged(MediaConnection.RemoteControl control, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(WrappedAbstractPlayer.this, width, height);
                }
            }

            @Override
            public void onCompletion(MediaConnection.RemoteControl control) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onBufferingUpdate(MediaConnection.RemoteControl control, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(WrappedAbstractPlayer.this, percent);
                }
            }

            @Override
            public void onBufferStateChanged(MediaConnection.RemoteControl control, boolean buffering) {
                if (mOnBufferingStatusListener != null) {
                    mOnBufferingStatusListener.onBufferingStatus(WrappedAbstractPlayer.this, buffering);
                }
            }

            @Override
            public void onSeekCompleted(MediaConnection.RemoteControl control) {
                if (mOnSeekCompletedListener != null) {
                    mOnSeekCompletedListener.onSeekCompleted(WrappedAbstractPlayer.this);
                }
            }

            @Override
            public void onError(MediaConnection.RemoteControl control, int what, int extra, String message) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(WrappedAbstractPlayer.this, what, extra, message);
                }
            }

            @Override
            public void onClosedCaptionDetected(MediaConnection.RemoteControl control, boolean hasClosedCaption) {
                if (mOnClosedCaptionDetectedListener != null) {
                    mOnClosedCaptionDetectedListener.onClosedCaptionDetected(WrappedAbstractPlayer.this, hasClosedCaption);
                }
            }

            // Matches local state to changes made on the remote side. A remote pause while playing
            // sets the target to 4 and pauses with interference=false, so nothing is sent back; a
            // remote play while paused does the reverse. When that handling runs while enabled it
            // returns early; otherwise onConnectionStatusUpdated fires.
            @Override
            public void onStatusUpdated(MediaConnection.RemoteControl control) {
                final NeuPlayer player = mMediaPlayer;
                if (player != null && !player.isStopped()) {
                    switch (mCurrentState) {
                        case 3:
                            if (control.isPaused()) {
                                mTargetState = 4;
                                if (mEnabled) {
                                    innerPauseMedia(player, true, false);
                                    return;
                                }
                            }
                            break;
                        case 4:
                            if (control.isPlaying()) {
                                mTargetState = 3;
                                if (mEnabled) {
                                    innerResumeMedia(player, true, false);
                                    return;
                                }
                            }
                            break;
                    }
                }

                if (mCallback != null) {
                    mCallback.onConnectionStatusUpdated();
                }
            }
        };

        WrappedAbstractPlayer(MediaConnection.RemoteControl remoteControl) {
            mRemoteControl = remoteControl;
            // The callback is registered at construction, so remote events are routed here from
            // the start.
            remoteControl.setCallback(mRemotePlayerCallback);
        }

        /**
         * Remote playback uses no local display, so the surface is ignored.
         */
        @Override
        public void setDisplay(SurfaceHolder surfaceHolder) {

        }

        @Override
        public void setOnPreparedListener(AbstractPlayer.OnPreparedListener listener) {
            mOnPreparedListener = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(AbstractPlayer.OnVideoSizeChangedListener listener) {
            mOnVideoSizeChangedListener = listener;
        }

        @Override
        public void setOnCompletionListener(AbstractPlayer.OnCompletionListener listener) {
            mOnCompletionListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(AbstractPlayer.OnBufferingUpdateListener listener) {
            mOnBufferingUpdateListener = listener;
        }

        @Override
        public void setOnBufferingStatusListener(AbstractPlayer.OnBufferingStatusListener listener) {
            mOnBufferingStatusListener = listener;
        }

        @Override
        public void setOnClosedCaptionDetectedListener(AbstractPlayer.OnClosedCaptionDetectedListener listener) {
            mOnClosedCaptionDetectedListener = listener;
        }

        @Override
        public void setOnSeekCompletedListener(AbstractPlayer.OnSeekCompletedListener listener) {
            mOnSeekCompletedListener = listener;
        }

        @Override
        public void setOnErrorListener(AbstractPlayer.OnErrorListener listener) {
            mOnErrorListener = listener;
        }

        @Override
        public void prepareAsync() {
            mRemoteControl.prepareAsync();
        }

        @Override
        public void start() {
            mRemoteControl.start();
        }

        @Override
        public void stop() {
            mRemoteControl.stop();
        }

        @Override
        public void pause() {
            mRemoteControl.pause();
        }

        @Override
        public void release() {
            mRemoteControl.release();
        }

        @Override
        public void seekTo(long milliseconds) {
            mRemoteControl.seekTo(milliseconds);
        }

        @Override
        public int getVideoWidth() {
            return mRemoteControl.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemoteControl.getVideoHeight();
        }

        @Override
        public long getDuration() {
            return mRemoteControl.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemoteControl.getCurrentPosition();
        }

        @Override
        public boolean isLive() {
            return mRemoteControl.isLive();
        }

        @Override
        public boolean isPlaying() {
            return mRemoteControl.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return mRemoteControl.isPaused();
        }

        @Override
        public boolean isStopped() {
            return mRemoteControl.isStopped();
        }

        @Override
        public boolean isBuffering() {
            return mRemoteControl.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return mRemoteControl.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return mRemoteControl.canPreSeek();
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            mRemoteControl.setVolume(leftVolume, rightVolume);
        }

        /**
         * Maps the remote control's extra features onto the flags that checkExtraFeatures tests.
         */
        @Override
        public int getExtendFlags() {
            return mRemoteControl.getExtraFeatures();
        }
    }

    /**
     * Sends DRM provisioning and key requests over HTTP POST. Failures are posted to the main
     * looper, so innerOnError runs on that thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class WidevineMediaDrmCallback implements MediaDrmCallback {
        private String server;
        private String token;
        private Handler handler;

        public WidevineMediaDrmCallback(String server, String token) {
            handler = new Handler(Looper.getMainLooper());
            this.server = server;
            this.token = token;
        }

        /**
         * Appends the provisioning data as a signedRequest parameter to the default URL and posts
         * it; a null response is reported as an error and still returned.
         */
        @Override
        public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
            StringBuilder sb = new StringBuilder();
            String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
            byte[] licData = Util.executePost(url, null, null, sb);
            if (licData == null) {
                onError(sb);
            }
            return licData;
        }

        /**
         * Posts the key request bytes as form-encoded content to the license server, sending the
         * token in both the Authorization and CustomData headers.
         */
        @Override
        public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
            HashMap<String, String> optionals = new HashMap<>();
            optionals.put("Content-Type", "application/x-www-form-urlencoded");
            optionals.put("Authorization", token);
            optionals.put("CustomData", token);
            StringBuilder sb = new StringBuilder();
            byte[] licData = Util.executePost(server, request.getData(), optionals, sb);
            if (licData == null) {
                onError(sb);
            }
            return licData;
        }

        private void onError(final StringBuilder sb) {
            // The message is read before the builder is cleared, because the posted runnable runs
            // later.
            final String errorMsg = getErrorMsg(sb);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    innerOnError(errorMsg, false);
                }
            });
            sb.setLength(0);
        }

        private String getErrorMsg(final StringBuilder sb) {
            String msg = sb.toString();
            // Falls back to a fixed message when the request produced no error text.
            if (TextUtils.isEmpty(msg)) {
                msg = "Request DRM License Error";
            }
            return msg;
        }
    }
}
