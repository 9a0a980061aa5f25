/*
 * Declares a player that can be driven in place of the built-in engine, with a display target,
 * transport and query calls, and one setter per event type. Each listener interface has a single
 * callback, and the implementation reports through it to whichever listener was last set. Every
 * callback passes the reporting player as its first argument, so one listener object can tell
 * several players apart.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player that {@link NeuPlayer} can drive in place of its own engine, for example a remote
 * (cast) control. Times are in milliseconds.
 */
public interface AbstractPlayer {

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    /**
     * Carries a plain on/off buffering flag, separate from the percentage that
     * OnBufferingUpdateListener reports.
     */
    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean buffering);
    }

    interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(AbstractPlayer player, boolean hasClosedCaption);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    /**
     * Adds a text message to the two integer codes, so a listener can show a reason without
     * decoding what and extra.
     */
    interface OnErrorListener {
        void onError(AbstractPlayer player, int what, int extra, String message);
    }

    void setDisplay(SurfaceHolder surfaceHolder);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);

    void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void prepareAsync();

    void start();

    void stop();

    void pause();

    void release();

    /**
     * Takes a long position, where IMediaPlayerAdapter.seekTo takes an int.
     */
    void seekTo(long milliseconds);

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getCurrentPosition();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    /**
     * Sets the left and right channels separately.
     */
    void setVolume(float leftVolume, float rightVolume);

    int getExtendFlags();
}
