/*
 * Drives playback on a Cast receiver through the generic remote-control contract by forwarding
 * each command to the session's RemoteMediaClient and reacting to asynchronous result callbacks
 * and a status listener. Preparation is a small state machine: prepareAsync registers the listener
 * and requests status, onStatusLoaded either loads the provider's media (single load or queue) or
 * adopts what the receiver already plays, and onPrepared marks success so later status changes are
 * forwarded. Caller-set flags decide whether stop reaches the receiver and whether failed commands
 * become errors. Handlers defer errors, retry a failed status request and poll until queued
 * playback starts; stop, release and onError cancel pending polling.
 */
package com.garlavo.android.chromecast.nlplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.interfaces.CastRemoteListenerImpl;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.provider.NLQueueDataProvider;
import com.garlavo.android.chromecast.utils.CastLogger;
import com.garlavo.android.chromecast.utils.CastUtil;
import com.garlavo.media.control.MediaConnection;

/**
 * <p>Remote control for casting playback.</p>
 *
 */
public class NLCastControl extends MediaConnection.AbstractRemoteControl {

    private static final CastLogger LOGGER = CastLogger.create(NLCastControl.class);

    /**
     * Error text reported through onErrorAsync when, after preparation succeeded, the manager's
     * current cast provider no longer equals this control's provider.
     */
    public static final String ERROR_VIDEO_INTERRUPTED = "ERROR_VIDEO_INTERRUPTED";

    /**
     * Preparation progress: IDLE until the first status is handled, LOADED while onStatusLoaded is
     * loading media, SUCCESS once onPrepared ran; the status listener routes updates by this
     * value.
     */
    private static final int PREPARE_STATE_IDLE = 0;
    private static final int PREPARE_STATE_LOADED = 1;
    private static final int PREPARE_STATE_SUCCESS = 3;

    /**
     * Bit flags kept in mFlags: STOP_MEDIA_ENABLED lets stop() send stop to the receiver,
     * HANDLE_PLAYBACK_ERROR turns failed play, pause, stop and seek results into onError calls.
     */
    public static final int FLAG_STOP_MEDIA_ENABLED = 0x1;
    public static final int FLAG_HANDLE_PLAYBACK_ERROR = 0x2;

    private final Context mContext;
    private final NLCastProvider mProvider;
    private NLCastManager mCastManager;

    private int mFlags;

    /**
     * Set by prepareAsync before it checks for a client, so seeks after a prepare attempt go to
     * the receiver even if that attempt failed.
     */
    private boolean mPrepareAsynced;
    private int mPrepareState;
    private boolean mIsBuffering;

    /**
     * Copied from the receiver's MediaInfo in onPrepared; isLive compares it with
     * STREAM_TYPE_LIVE, so it reports false until preparation succeeds.
     */
    private int mStreamType = MediaInfo.STREAM_TYPE_NONE; // for remote

    /**
     * Last size passed to onVideoSizeChanged; onMetadataUpdated compares new metadata against
     * these so only changes are reported.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;
    /**
     * Last player state passed on through super.onStatusUpdated; starting at UNKNOWN means no base
     * notification while the state stays unknown.
     */
    private int mLastPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    /**
     * Last player state seen by onStatusUpdated; -1 differs from the Cast player state constants,
     * so the first update counts as a change.
     */
    private int mLastPlaybackStatus = -1;

    /**
     * Created lazily by onErrorAsync; its MESSAGE_ERROR messages call onError on a later pass of
     * the looper.
     */
    private Handler mErrorHandler;

    /**
     * Retry of onStatusLoaded scheduled 3500 ms after a failed status request in prepareAsync;
     * created once and reused.
     */
    private Handler mRequestStatusHandler;
    private Runnable mRequestStatusCallback;

    /**
     * Runs mPreparedChecker once per second until the receiver reports PLAYING; stop, release and
     * onError remove the callback and null it to end polling.
     */
    private Handler mPreparedStatusHandler;

    /**
     * Start position in milliseconds passed to load() in play; stays 0, the start of the media,
     * unless seekTo stored a position before preparation.
     */
    private long mSeekPosition;

    /**
     * Read once from the cast manager in the constructor: queue support picks queuePlay over play,
     * and the caption preference is passed to onClosedCaptionDetected after the first status
     * request.
     */
    private final boolean isSupportQueue;
    private final boolean isEnableCloseCaption;

    /**
     * Value of canPreSeek; while canPreSeek returns false, seekTo forwards every seek to the
     * receiver instead of storing it.
     */
    public static final boolean S_CAN_PRE_SEEK = false;

    /**
     * What-code of queued async errors, so onError can remove the ones still pending.
     */
    private static final int MESSAGE_ERROR = 1;

    /**
     * Completes preparation after queuePrev: requests fresh status, then calls onPrepared once the
     * receiver reports PLAYING, otherwise reschedules itself through checkPrepared one second
     * later. With no client it does nothing, so polling ends.
     */
    private final Runnable mPreparedChecker = new Runnable() {
        @Override
        public void run() {
            final RemoteMediaClient mediaClient = getRemoteMediaClient();
            if (mediaClient != null) {
                final PendingResult<RemoteMediaClient.MediaChannelResult> result = mediaClient.requestStatus();
                result.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaClient.MediaChannelResult status) {
                        if (isPlaying()) {
                            onPrepared();
                        } else {
                            checkPrepared();
                        }
                    }
                });
            }
        }
    };

    /**
     * Attached by prepareAsync and removed by release. Each update refreshes the buffering flag
     * first, then dispatches by preparation state: IDLE runs onStatusLoaded, SUCCESS forwards to
     * the outer onStatusUpdated, and LOADED updates are ignored so an in-flight load is not
     * re-triggered.
     */
    private final CastRemoteListenerImpl mRemoteMediaClientCallback = new CastRemoteListenerImpl() {
        @Override
        public void onStatusUpdated() {
            setBuffering(MediaStatus.PLAYER_STATE_BUFFERING == getPlayerState());
            switch (mPrepareState) {
                case PREPARE_STATE_IDLE:
                    onStatusLoaded();
                    break;
                case PREPARE_STATE_SUCCESS:
                    // Qualified call reaches the outer method; an unqualified call would resolve
                    // to this listener's own onStatusUpdated and recurse.
                    NLCastControl.this.onStatusUpdated();
                    break;
            }
        }

        @Override
        public void onMetadataUpdated() {
            // Qualified so the outer method runs instead of this listener method.
            NLCastControl.this.onMetadataUpdated();
        }
    };

    /**
     * Queue support and the caption preference are sampled once here, so later configuration
     * changes on the manager don't affect this instance.
     */
    public NLCastControl(Context context, NLCastMediaConnection mediaConnection, NLCastProvider provider) {
        mContext = context;
        mCastManager = NLCast.getManager();
        isSupportQueue = mCastManager.isEnablePlaylist();
        isEnableCloseCaption = mCastManager.getCastConfiguration().isEnableCaptionsPreference();
        mProvider = provider;
    }

    /**
     * Null after release clears mCastManager, or when the manager has no client; callers check for
     * null before use.
     */
    private RemoteMediaClient getRemoteMediaClient() {
        return mCastManager == null ? null : mCastManager.getRemoteMediaClient();
    }

    /**
     * setFlags replaces, addFlags ORs in and clearFlags masks out, each returning this for
     * chaining; e.g. setFlags(FLAG_STOP_MEDIA_ENABLED).addFlags(FLAG_HANDLE_PLAYBACK_ERROR) gives
     * 0x3, and clearFlags(0x1) then leaves 0x2.
     */
    public NLCastControl setFlags(int flags) {
        mFlags = flags;
        return this;
    }

    public NLCastControl addFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    public NLCastControl clearFlags(int flags) {
        mFlags &= ~flags;
        return this;
    }

    public int getFlags() {
        return mFlags;
    }

    @Override
    public void prepareAsync() {
        LOGGER.info("prepareAsync");

        // Without a client the failure is posted through onErrorAsync, so the caller's error
        // callback runs after prepareAsync returns.
        mPrepareAsynced = true;

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            onErrorAsync(4, 2, "no current media session");
        } else {
            // Reset to IDLE so whichever arrives first, a listener update or this request's
            // result, runs onStatusLoaded; that sets LOADED and the later one sees a non-IDLE
            // state and skips.
            mPrepareState = PREPARE_STATE_IDLE;
            // Removing before adding keeps repeated prepareAsync calls from registering the
            // listener twice.
            mediaClient.removeListener(mRemoteMediaClientCallback);
            mediaClient.addListener(mRemoteMediaClientCallback);
            // requestStatus() may throw; catching it prevents a crash
            try {
                final PendingResult<RemoteMediaClient.MediaChannelResult> result = mediaClient.requestStatus();
                result.setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult status) {
                        // On success onStatusLoaded runs only if the listener has not already
                        // handled a status.
                        if (status.getStatus().isSuccess()) {
                            if (mPrepareState == PREPARE_STATE_IDLE) {
                                onStatusLoaded();
                            }
                        } else {
                            // On failure onStatusLoaded is retried after 3500 ms; the retry
                            // rechecks IDLE, so it is a no-op when a listener update already
                            // started loading.
                            if (mRequestStatusHandler == null) {
                                mRequestStatusHandler = new Handler();
                            }

                            if (mRequestStatusCallback == null) {
                                mRequestStatusCallback = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPrepareState == PREPARE_STATE_IDLE) {
                                            onStatusLoaded();
                                        }
                                    }
                                };
                            }

                            mRequestStatusHandler.postDelayed(mRequestStatusCallback, 3500);
                        }

                        // Runs on both success and failure of the status request.
                        onClosedCaptionDetected(isEnableCloseCaption);
                    }
                });
            } catch (Exception e) {
                // Only logged; preparation then depends on a status update reaching the listener
                // added above.
                LOGGER.warn("Failed to call requestStatus()", e);
            }
        }
    }

    /**
     * With HANDLE_PLAYBACK_ERROR, play is sent even without a media session and a failed result
     * calls onError; without it, play is sent only when a media session exists and any result,
     * success or not, triggers onStatusUpdated. Exceptions are only logged.
     */
    @Override
    public void start() {
        LOGGER.info("start");

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            onErrorAsync(4, 1, "no current media session");
        } else {
            try {
                if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                    mediaClient.play().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                onChannelResultError(4, 1, result);
                            }
                        }
                    });
                } else {
                    if (mediaClient.hasMediaSession()) {
                        mediaClient.play().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                onStatusUpdated();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                LOGGER.info("Failed to call play()", e);
            }

        }
    }

    /**
     * Mirrors start: with HANDLE_PLAYBACK_ERROR failed results become errors, otherwise pause is
     * sent only with a media session and any result refreshes status.
     */
    @Override
    public void pause() {
        LOGGER.info("pause");

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            onErrorAsync(4, 1, "no current media session");
        } else {
            try {
                if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                    mediaClient.pause().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                onChannelResultError(4, 1, result);
                            }
                        }
                    });
                } else {
                    if (mediaClient.hasMediaSession()) {
                        mediaClient.pause().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                onStatusUpdated();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                LOGGER.info("Failed to call pause()", e);
            }
        }
    }

    /**
     * Cancels queue-prepare polling in every case, but contacts the receiver only when
     * FLAG_STOP_MEDIA_ENABLED is set, so by default remote playback continues. Without the error
     * flag, stop is sent without waiting for its result.
     */
    @Override
    public void stop() {
        LOGGER.info("stop");

        if (mPreparedStatusHandler != null) {
            mPreparedStatusHandler.removeCallbacks(mPreparedChecker);
            mPreparedStatusHandler = null;
        }

        if ((mFlags & FLAG_STOP_MEDIA_ENABLED) != 0) {
            final RemoteMediaClient mediaClient = getRemoteMediaClient();
            if (mediaClient == null) {
                onErrorAsync(4, 1, "no current media session");
            } else {
                try {
                    if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0) {
                        mediaClient.stop().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    onChannelResultError(4, 1, result);
                                }
                            }
                        });
                    } else {
                        mediaClient.stop();
                    }
                } catch (Exception e) {
                    LOGGER.info("Failed to call stop()", e);
                }
            }
        }
    }

    /**
     * Cancels both pending callbacks and detaches the listener before dropping the manager,
     * because afterwards getRemoteMediaClient returns null and the listener could no longer be
     * removed.
     */
    @Override
    public void release() {
        LOGGER.info("release");

        if (mPreparedStatusHandler != null) {
            mPreparedStatusHandler.removeCallbacks(mPreparedChecker);
            mPreparedStatusHandler = null;
        }

        if (mRequestStatusHandler != null) {
            mRequestStatusHandler.removeCallbacks(mRequestStatusCallback);
        }

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            // release remote callback even if it's currently on remote session
            mediaClient.removeListener(mRemoteMediaClientCallback);
        }

        // After this, commands find no client and report it through onErrorAsync, and
        // getCurrentPosition returns 0.
        mCastManager = null;
    }

    /**
     * Forwards the seek unless pre-seek is allowed and prepareAsync has not run; then the position
     * is stored for play's load. A failed seek becomes onError only with HANDLE_PLAYBACK_ERROR;
     * otherwise onSeekCompleted runs even when the seek failed.
     */
    @Override
    public void seekTo(long positionMillis) {
        LOGGER.info("seekTo [position:{}]", positionMillis);

        if (!canPreSeek() || mPrepareAsynced) {
            final RemoteMediaClient mediaClient = getRemoteMediaClient();
            if (mediaClient == null) {
                onErrorAsync(4, 3, "no current media session");
            } else {
                try {
                    mediaClient.seek(positionMillis)
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            if ((mFlags & FLAG_HANDLE_PLAYBACK_ERROR) != 0 && !result.getStatus().isSuccess()) {
                                onChannelResultError(4, 3, result);
                            } else {
                                onSeekCompleted();
                            }
                        }
                    });
                } catch (Exception e) {
                    LOGGER.info("Failed to call seek()", e);
                }
            }
        } else {
            mSeekPosition = positionMillis;
        }

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public boolean canPreSeek() {
        return S_CAN_PRE_SEEK;
    }

    @Override
    public int getExtraFeatures() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return mStreamType == MediaInfo.STREAM_TYPE_LIVE;
    }

    @Override
    public boolean isPlaying() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * UNKNOWN also counts as stopped, so with no client or no status yet this returns true and
     * onStatusLoaded treats the receiver as free to load.
     */
    @Override
    public boolean isStopped() {
        final int playerState = getPlayerState();
        return playerState == MediaStatus.PLAYER_STATE_IDLE || playerState == MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    /**
     * Cached value kept by setBuffering from listener updates, not read live from the client.
     */
    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public int getVideoWidth() {
        return mLastVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mLastVideoHeight;
    }

    /**
     * Returns 0 when there is no client, including after release.
     */
    @Override
    public long getDuration() {
        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        return mediaClient == null ? 0 : mediaClient.getStreamDuration();
    }

    /**
     * Falls back to the manager's last valid position when no client exists, and to 0 once release
     * cleared the manager.
     */
    @Override
    public long getCurrentPosition() {
        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            return mCastManager == null ? 0 : mCastManager.getLastValidPosition();
        } else {
            return mediaClient.getApproximateStreamPosition();
        }
    }

    /**
     * Decides whether to load the provider's media. If the receiver is stopped, any provider
     * triggers a load. If something is playing, it reloads only when the provider and receiver
     * both have media and the manager's current provider differs from this one; otherwise it
     * adopts the current playback and calls onPrepared directly.
     */
    protected void onStatusLoaded() {
        LOGGER.info("onStatusLoaded");

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null) {
            onError(4, 2, "no current media session");
        } else {
            // Set before loading so listener updates that arrive while the load is in flight are
            // ignored until onPrepared sets SUCCESS.
            mPrepareState = PREPARE_STATE_LOADED;
            boolean isReloadEnabled;
            if (isStopped()) {
                isReloadEnabled = mProvider != null;
            } else {
                isReloadEnabled = mProvider != null && mProvider.getMediaInfo() != null && mediaClient.getMediaInfo() != null
                        && !CastUtil.equals(mCastManager.getCastProvider(), mProvider);
            }

            if (isReloadEnabled) {
                final MediaInfo mediaInfo = mProvider.getMediaInfo();
                try {
                    if (isSupportQueue) {
                        queuePlay(mediaInfo);
                    } else {
                        play(mediaInfo);
                    }
                } catch (Exception e) {
                    // A synchronous exception from starting the load becomes an immediate onError
                    // rather than an async one.
                    LOGGER.warn("Calling 'load' failed.");
                    onError(4, 2, "Calling 'load' failed.");
                }
            } else {
                onPrepared();
            }
        }
    }

    /**
     * Loads with autoplay on, starting at mSeekPosition; success calls onPrepared, failure reports
     * the channel status message. A null mediaInfo is reported with the same missing-session text.
     */
    private void play(MediaInfo mediaInfo) {
        LOGGER.info("play [mediaInfo:{}]", mediaInfo == null ? null : mediaInfo.toJson());

        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient == null || mediaInfo == null) {
            onError(4, 2, "no current media session");
        } else {
            mediaClient.load(mediaInfo, true, mSeekPosition).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                    if (!result.getStatus().isSuccess()) {
                        onChannelResultError(4, 2, result);
                    } else {
                        onPrepared();
                    }
                }
            });
        }
    }

    /**
     * Builds one autoplay item with a 20-second preload and picks one of three paths based on the
     * local queue's state; only the insert path finishes through queuePrev and polling instead of
     * calling onPrepared from the result.
     */
    private void queuePlay(MediaInfo mediaInfo) {
        LOGGER.info("queuePlay [mediaInfo:{}]", mediaInfo == null ? null : mediaInfo.toJson());

        final RemoteMediaClient client = getRemoteMediaClient();
        final NLQueueDataProvider queueDataProvider = NLQueueDataProvider.getInstance(mContext);
        if (client == null || queueDataProvider == null) {
            onError(4, 2, "no current media session");
        } else {
            final MediaQueueItem last = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20.0)
                    .build();

            int currentCount = queueDataProvider.getCount();
            // Example: a detached queue with 3 items is reloaded as the rebuilt array with start
            // index 3; an attached queue with 3 items gets the item inserted before the current
            // one; an empty queue loads just this item at index 0.
            if (queueDataProvider.isQueueDetached() && currentCount > 0) {
                MediaQueueItem[] queueItems = CastUtil.rebuildQueueAndAppend(queueDataProvider.getItems(), last);
                client.queueLoad(queueItems,
                        currentCount,
                        MediaStatus.REPEAT_MODE_REPEAT_OFF,
                        null
                ).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult result) {
                        if (!result.getStatus().isSuccess()) {
                            onChannelResultError(4, 2, result);
                        } else {
                            onPrepared();
                        }
                    }
                });
            } else {
                MediaQueueItem[] queueItems = {last};
                if (currentCount == 0) {
                    client.queueLoad(queueItems, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                    if (!result.getStatus().isSuccess()) {
                                        onChannelResultError(4, 2, result);
                                    } else {
                                        onPrepared();
                                    }
                                }
                            });
                } else {
                    // Inserts before the current item id; the success path then steps back with
                    // queuePrev so the inserted item becomes current.
                    client.queueInsertItems(queueItems, queueDataProvider.getCurrentItemId(), null)
                            .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                @Override
                                public void onResult(RemoteMediaClient.MediaChannelResult result) {
                                    if (!result.getStatus().isSuccess()) {
                                        onChannelResultError(4, 2, result);
                                    } else {
                                        queuePrev();
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * After stepping back, the receiver may not be playing yet, so any pending check is removed
     * and the checker runs at once, polling each second until PLAYING and then calling onPrepared.
     */
    protected void queuePrev() {
        LOGGER.info("queuePrev");

        final RemoteMediaClient client = getRemoteMediaClient();
        final NLQueueDataProvider queueDataProvider = NLQueueDataProvider.getInstance(mContext);
        if (client == null || queueDataProvider == null) {
            onError(4, 2, "no current media session");
        } else {
            client.queuePrev(null)
                    .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaClient.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                                onChannelResultError(4, 2, result);
                            } else {
                                if (null != mPreparedStatusHandler) {
                                    mPreparedStatusHandler.removeCallbacks(mPreparedChecker);
                                }
                                mPreparedChecker.run();
                            }
                        }
                    });
        }
    }

    /**
     * Handler is created on first use; each call posts one check, and the checker calls this again
     * after each non-playing result, forming the polling loop.
     */
    private void checkPrepared() {
        if (mPreparedStatusHandler == null) {
            mPreparedStatusHandler = new Handler();
        }
        mPreparedStatusHandler.postDelayed(mPreparedChecker, 1000);
    }

    /**
     * Marks SUCCESS first so the listener starts forwarding updates, caches the stream type,
     * reports the video size through onMetadataUpdated, then notifies the base class. Without a
     * client it reports an error and leaves the state unchanged.
     */
    @Override
    protected void onPrepared() {
        LOGGER.info("onPrepared");

        final RemoteMediaClient client = getRemoteMediaClient();
        if (client == null) {
            onError(4, 2, "no current media session");
        } else {
            mPrepareState = PREPARE_STATE_SUCCESS;
            final MediaInfo mediaInfo = client.getMediaInfo();
            if (mediaInfo != null) {
                mStreamType = mediaInfo.getStreamType();
            }

            onMetadataUpdated();

            super.onPrepared();
        }
    }

    /**
     * Acts only when the player state differs from the last one seen. After a successful prepare,
     * a different active provider means playback was taken over, so it reports the interruption
     * and returns before idle reasons and base notification.
     */
    @Override
    protected void onStatusUpdated() {
        final RemoteMediaClient mediaClient = getRemoteMediaClient();
        if (mediaClient != null) {
            final int lastStatus = getPlayerState();
            if (mLastPlaybackStatus != lastStatus) {
                mLastPlaybackStatus = lastStatus;
                if (mPrepareState == PREPARE_STATE_SUCCESS &&  null != mProvider) {
                    final NLCastProvider castProvider = mCastManager.getCastProvider();
                    if (castProvider != null && null != mProvider && !CastUtil.equals(castProvider, mProvider)) {
                        onErrorAsync(4, 19, ERROR_VIDEO_INTERRUPTED);
                        return;
                    }
                }

                final MediaStatus status = mediaClient.getMediaStatus();
                if (status != null) {
                    // Canceled and error idle reasons become async errors; a finished reason calls
                    // onCompletion only while the player is IDLE.
                    switch (status.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_CANCELED:
                            onErrorAsync(4, 19, "remote canceled");
                            break;
                        case MediaStatus.IDLE_REASON_ERROR:
                            onErrorAsync(4, 19, "remote error");
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:
                            if (MediaStatus.PLAYER_STATE_IDLE == status.getPlayerState()) {
                                onCompletion();
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Base notification only on a real change; e.g. PLAYING to PAUSED notifies once,
                // and a repeated PAUSED update stops at the earlier check.
                final int playerState = getPlayerState();
                if (mLastPlayerState != playerState) {
                    mLastPlayerState = playerState;
                    super.onStatusUpdated();
                }
            }
        }
    }

    /**
     * <p>
     * Called when remote data that associated MediaInfo is changed.
     * </p>
     */
    protected void onMetadataUpdated() {
        LOGGER.info("onMetadataUpdated");

        final RemoteMediaClient client = getRemoteMediaClient();
        if (null != client) {
            final MediaInfo mediaInfo = client.getMediaInfo();
            if (null != mediaInfo) {
                final MediaMetadata metadata = mediaInfo.getMetadata();
                if (null != metadata) {
                    // Only positive sizes that differ from the cached one are reported; e.g.
                    // 1920x1080 after 1280x720 fires onVideoSizeChanged once, and a repeated
                    // 1920x1080 fires nothing.
                    int videoWidth = metadata.getInt(MediaMetadata.KEY_WIDTH);
                    int videoHeight = metadata.getInt(MediaMetadata.KEY_HEIGHT);
                    if (videoWidth > 0 && videoHeight > 0
                            && (mLastVideoWidth != videoWidth || mLastVideoHeight != videoHeight)) {
                        mLastVideoWidth = videoWidth;
                        mLastVideoHeight = videoHeight;
                        onVideoSizeChanged(videoWidth, videoHeight);
                    }
                }
            }
        }
    }

    /**
     * Cancels prepare polling and drops every queued async error before notifying the base class,
     * so one failure is not followed by stale errors from the queue.
     */
    @Override
    protected void onError(int what, int extra, @Nullable String text) {
        LOGGER.warn("onError [what:{}, extra:{}, text{}]", what, extra, text);

        if (mPreparedStatusHandler != null) {
            mPreparedStatusHandler.removeCallbacks(mPreparedChecker);
            mPreparedStatusHandler = null;
        }

        if (mErrorHandler != null) {
            mErrorHandler.removeMessages(MESSAGE_ERROR);
        }

        super.onError(what, extra, text);
    }

    /**
     * Packs what, extra and text into a Message so onError runs on a later turn of the looper of
     * the thread that first created the handler, not inside the caller.
     */
    protected void onErrorAsync(int what, int extra, @Nullable String text) {
        LOGGER.warn("onErrorAsync [what:{}, extra:{}, text{}]", what, extra, text);

        if (null == mErrorHandler) {
            mErrorHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    onError(msg.arg1, msg.arg2, (String) msg.obj);
                    return true;
                }
            });
        }
        mErrorHandler.sendMessage(mErrorHandler.obtainMessage(MESSAGE_ERROR, what, extra, text));
    }

    /**
     * Text is the channel status message, or null when the result or its status is missing.
     */
    private void onChannelResultError(int what, int extra, @Nullable RemoteMediaClient.MediaChannelResult channelResult) {
        LOGGER.warn("onChannelResultError [what:{}, extra:{}, channelResult{}]", what, extra, channelResult);

        String text = null;
        if (null != channelResult) {
            final Status status = channelResult.getStatus();
            if (null != status) {
                text = status.getStatusMessage();
            }
        }

        onError(what, extra, text);
    }

    /**
     * Returns UNKNOWN when there is no client or no media status yet.
     */
    private int getPlayerState() {
        int state = MediaStatus.PLAYER_STATE_UNKNOWN;
        final RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            final MediaStatus status = client.getMediaStatus();
            if (status != null) {
                state = status.getPlayerState();
            }
        }

        return state;
    }

    /**
     * Calls onBufferingStatusChanged only when the value actually changes, so repeated identical
     * status updates don't re-notify.
     */
    private void setBuffering(boolean isBuffering) {
        if (isBuffering != mIsBuffering) {
            mIsBuffering = isBuffering;
            onBufferingStatusChanged(mIsBuffering);
        }
    }

}
