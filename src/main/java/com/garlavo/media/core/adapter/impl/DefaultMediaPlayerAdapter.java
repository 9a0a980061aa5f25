/*
 * Wraps one platform MediaPlayer and forwards each of its callbacks to the single Listener,
 * dropping events while none is set. Transport and query calls pass straight through, so the
 * platform's state rules apply unchanged. For example, setDataSource must precede prepareAsync,
 * and start belongs after onPrepared. The capability methods return fixed answers that lead
 * VideoSurfaceView to hand the platform the master playlist and to treat captions and live seeking
 * as unavailable.
 */
package com.garlavo.media.core.adapter.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.garlavo.media.core.adapter.IMediaPlayerAdapter;

import java.io.IOException;
import java.util.Map;

/**
 * Plays through the platform's android.media.MediaPlayer, which switches HLS bitrates by itself
 * and hands out no caption text.
 */
public class DefaultMediaPlayerAdapter implements IMediaPlayerAdapter {

    /**
     * Created once per adapter and unusable after release, so each new source needs a new adapter,
     * which VideoSurfaceView creates on every open.
     */
    private final MediaPlayer mMediaPlayer;

    /**
     * Read by each callback when the event fires, so setting or clearing it affects only events
     * that arrive afterwards.
     */
    private Listener mListener;

    public DefaultMediaPlayerAdapter() {
        mMediaPlayer = new MediaPlayer();
        // All callbacks are registered here, once. Each checks mListener on every event, so events
        // before setListener or after release are ignored.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onPrepared();
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mListener != null) {
                    mListener.onBufferingUpdate(percent);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Without a listener the info event counts as unhandled.
                return mListener != null && mListener.onInfo(what, extra);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false here makes the platform go on to call OnCompletionListener,
                // which is also dropped when no listener is set.
                return mListener != null && mListener.onError(what, extra);
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onSeekComplete();
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (mListener != null) {
                    mListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(int milliseconds) {
        mMediaPlayer.seekTo(milliseconds);
    }

    @Override
    public void release() {
        // Cleared first so callbacks arriving after this point no longer reach the view.
        mListener = null;
        mMediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isSupportAutoMbr() {
        // True makes VideoSurfaceView pass the master playlist when no bandwidth is chosen,
        // leaving variant switching to the platform.
        return true;
    }

    @Override
    public boolean isSupportClosedCaption() {
        // Captions are never offered, matching the empty selectClosedCaption below.
        return false;
    }

    @Override
    public boolean isSupportLiveSeek() {
        // False keeps live-seek features off for this adapter.
        return false;
    }

    /**
     * No caption channels exist for this player, so the selection has nothing to act on.
     */
    @Override
    public void selectClosedCaption(int channel) {
    }
}
