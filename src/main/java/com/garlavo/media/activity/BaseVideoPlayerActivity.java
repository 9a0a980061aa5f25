/*
 * Provides a template for a video playback screen. onCreate first reads extras and lets the
 * subclass build its UI through oncreate. It then registers a VideoPlayerReceiver whose actions
 * are forwarded to onReceiveScreenAction, and gets the VideoView and controller from the subclass
 * and wires them together. Finally it calls initComponent. Controller state changes are routed to
 * completion and error hooks, which do nothing by default. The receiver is unregistered in
 * onDestroy.
 */
package com.garlavo.media.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.framework.activity.BaseActivity;
import com.garlavo.media.controller.receiver.VideoPlayerReceiver;
import com.garlavo.media.controller.util.VideoHelpUtil;
import com.garlavo.media.controller.widget.BaseVideoController;
import com.garlavo.media.core.widget.VideoView;

public abstract class BaseVideoPlayerActivity extends BaseActivity implements VideoPlayerReceiver.IVideoPlayerActionReceiver, BaseVideoController.OnVideoStateChanged {
    private VideoPlayerReceiver mVideoPlayerReceiver;

    protected VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        readExtras(savedInstanceState, intent);
        // findVideoView and findVideoController are called after oncreate, so any views they look
        // up must already exist once oncreate returns.
        oncreate(savedInstanceState);
        mVideoPlayerReceiver = new VideoPlayerReceiver(this);
        VideoPlayerReceiver.register(this, mVideoPlayerReceiver);
        mVideoView = findVideoView();
        VideoHelpUtil.initVideoView(mVideoView);
        BaseVideoController controller = findVideoController();
        // The listener is set before the controller is attached to the VideoView, so state changes
        // from the attached controller reach onVideoStateChanged.
        controller.setOnVideoStateChangedListener(this);
        mVideoView.setController(controller);
        initComponent();
    }

    @Override
    protected void onDestroy() {
        // Unregisters using the same instance that onCreate registered, then drops the reference.
        VideoPlayerReceiver.unRegister(this, mVideoPlayerReceiver);
        mVideoPlayerReceiver = null;
        super.onDestroy();
    }

    protected void readExtras(Bundle savedInstanceState, Intent intent) {

    }

    public abstract void oncreate(Bundle savedInstanceState);

    public abstract BaseVideoController findVideoController();

    public abstract VideoView findVideoView();

    public abstract void initComponent();

    protected void OnVideoPlayerCompletion() {

    }

    protected void onVideoPlayerError() {

    }

    @Override
    public void onVideoStateChanged(BaseVideoController.VIDEO_STATE state) {
        // Only completion and error are forwarded to subclasses; every other state is ignored
        // here.
        switch (state) {
            case STATE_COMPLETION:
                OnVideoPlayerCompletion();
                break;

            case STATE_ERROR:
                onVideoPlayerError();
                break;

            default:
                break;
        }
    }

    @Override
    public void onVideoUpdated(int percent, int currentPosSecs, int durationSecs) {
    }

    @Override
    public void onReceive(String action) {
        onReceiveScreenAction(action);
    }

    public abstract void onReceiveScreenAction(String action);
}
