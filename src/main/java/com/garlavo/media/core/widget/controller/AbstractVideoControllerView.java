package com.garlavo.media.core.widget.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlavo.media.core.bean.m3u8.MbrInformation;
import com.garlavo.media.core.widget.VideoView;

/**
 * The controller laid over a VideoView. The video view binds it and reports every playback event
 * here; each callback does nothing unless a subclass overrides it.
 */
public abstract class AbstractVideoControllerView extends RelativeLayout {

    public AbstractVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null when the controller is unbound.
     */
    public void onBindVideoView(VideoView view) {
    }

    public void onOpenVideo() {
    }

    /**
     * index is the position of the stream being played, or -1 when the player chooses by itself.
     */
    public void onMbrInformationLoaded(MbrInformation mbrInformation, int index) {
    }

    public void onPrepared() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onCompletion(boolean isLooping) {
    }

    /**
     * what 10: closed captions are available.
     */
    public boolean onInfo(int what, int extra) {
        return false;
    }

    public boolean onError(int what, int extra) {
        return false;
    }

    public void onRelease() {
    }

    public void onSeekTo(int millsec) {
    }

    public void onSeekComplete() {
    }

    /**
     * True when the controller takes over the restart.
     */
    public boolean onRequestRestart() {
        return false;
    }

    public void onVideoClosedCaption(String cc) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onTimedMetaDataChanged(long pts, int length, String timedMetaData) {
    }
}
