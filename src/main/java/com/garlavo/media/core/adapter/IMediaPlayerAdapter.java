/*
 * Abstracts the engine behind VideoSurfaceView. The view registers itself as the Listener, sets
 * the data source and display, calls prepareAsync, and starts playback once onPrepared arrives.
 * The isSupport methods tell the view whether to pick an m3u8 variant itself and whether captions
 * or live seeking apply.
 */
package com.garlavo.media.core.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * A media player as the video surface view drives it. Times are in milliseconds.
 */
public interface IMediaPlayerAdapter {

    interface Listener {
        void onPrepared();

        void onCompletion();

        void onBufferingUpdate(int percent);

        /**
         * onInfo and onError return whether the listener handled the event.
         */
        boolean onInfo(int what, int extra);

        boolean onError(int what, int extra);

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);
    }

    void setListener(Listener listener);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(int milliseconds);

    void release();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    void setLooping(boolean looping);

    boolean isSupportAutoMbr();

    boolean isSupportClosedCaption();

    boolean isSupportLiveSeek();

    void selectClosedCaption(int channel);
}
