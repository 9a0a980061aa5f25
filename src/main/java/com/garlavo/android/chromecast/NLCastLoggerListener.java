/*
 * Logs, at info level, each cast session lifecycle callback, each playback status change and each
 * video change, without changing any state. Session callbacks log their raw arguments;
 * onPlaybackStatusChange turns the status and the manager's idle reason into constant names
 * through two switch helpers and adds the current media info as JSON. Because it calls
 * NLCast.getManager, logging a status change creates the shared manager if none exists yet.
 */
package com.garlavo.android.chromecast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.garlavo.android.chromecast.interfaces.OnCastPlaybackStatusChangeListener;
import com.garlavo.android.chromecast.interfaces.OnCastVideoChangeListener;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.utils.CastLogger;

/**
 * Package-private, so only code in this package can register it as a listener.
 */
class NLCastLoggerListener implements SessionManagerListener<CastSession>,
        OnCastPlaybackStatusChangeListener, OnCastVideoChangeListener {

    private static final CastLogger LOGGER = CastLogger.create(NLCastLoggerListener.class);

    /**
     * The int, String and boolean arguments of the session callbacks are logged as plain values,
     * not translated into names.
     */
    @Override
    public void onSessionStarting(CastSession castSession) {
        LOGGER.info("onSessionStarting(castSession:{})", castSession);
    }

    @Override
    public void onSessionStarted(CastSession castSession, String s) {
        LOGGER.info("onSessionStarted(castSession:{}, s:{})", castSession, s);
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int i) {
        LOGGER.info("onSessionStartFailed(castSession:{}, i:{})", castSession, i);
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        LOGGER.info("onSessionEnding(castSession:{})", castSession);
    }

    @Override
    public void onSessionEnded(CastSession castSession, int i) {
        LOGGER.info("onSessionEnded(castSession:{}, i:{})", castSession, i);
    }

    @Override
    public void onSessionResuming(CastSession castSession, String s) {
        LOGGER.info("onSessionResuming(castSession:{}, s:{})", castSession, s);
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean b) {
        LOGGER.info("onSessionResumed(castSession:{}, b:{})", castSession, b);
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
        LOGGER.info("onSessionResumeFailed(castSession:{}, i:{})", castSession, i);
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) {
        LOGGER.info("onSessionSuspended(castSession:{}, i:{})", castSession, i);
    }

    @Override
    public void onPlaybackStatusChange(int status) {
        // getMediaInfo is called twice, once for the null check and once for toJson; a null result
        // logs as null instead of throwing.
        LOGGER.info("onPlaybackStatusChange[status:{}, idleReason:{}, mediaInfo:{}]",
                getStatus(status), getIdleReason(NLCast.getManager().getIdleReason()),
                NLCast.getManager().getMediaInfo() == null ? null : NLCast.getManager().getMediaInfo().toJson());
    }

    /**
     * Maps a MediaStatus player state to its constant name; for example PLAYER_STATE_PAUSED gives
     * "PLAYER_STATE_PAUSED", and any value not listed falls to the default and reads as unknown.
     */
    private static String getStatus(int status) {
        switch (status) {
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return "PLAYER_STATE_BUFFERING";
            case MediaStatus.PLAYER_STATE_IDLE:
                return "PLAYER_STATE_IDLE";
            case MediaStatus.PLAYER_STATE_PLAYING:
                return "PLAYER_STATE_PLAYING";
            case MediaStatus.PLAYER_STATE_PAUSED:
                return "PLAYER_STATE_PAUSED";
            case MediaStatus.PLAYER_STATE_UNKNOWN:
            default:
                return "PLAYER_STATE_UNKNOWN";
        }
    }

    /**
     * Same mapping for idle reasons; an unlisted value is logged as IDLE_REASON_NONE, so it can't
     * be told apart from a real none.
     */
    private static String getIdleReason(int idleReason) {
        switch (idleReason) {
            case MediaStatus.IDLE_REASON_CANCELED:
                return "IDLE_REASON_CANCELED";
            case MediaStatus.IDLE_REASON_ERROR:
                return "IDLE_REASON_ERROR";
            case MediaStatus.IDLE_REASON_FINISHED:
                return "IDLE_REASON_FINISHED";
            case MediaStatus.IDLE_REASON_INTERRUPTED:
                return "IDLE_REASON_INTERRUPTED";
            case MediaStatus.IDLE_REASON_NONE:
            default:
                return "IDLE_REASON_NONE";
        }
    }

    /**
     * Both providers are logged through string formatting, so their toString decides the output.
     */
    @Override
    public void onVideoChange(NLCastProvider newMedia, NLCastProvider oldMedia) {
        LOGGER.info("onVideoChange[newMedia:{}, oldMedia:{}]", newMedia, oldMedia);
    }
}
