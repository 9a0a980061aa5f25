/*
 * Forwards the action string of each broadcast it receives to one callback. register subscribes it
 * to screen on, screen off, user present and the video-debug action; unRegister removes it and
 * returns normally even when it was never registered.
 */
package com.garlavo.media.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Hands screen on/off, user present and video debug broadcasts to a player.
 */
public class VideoPlayerReceiver extends BroadcastReceiver {

    public static final String ACTION_VIDEO_DEBUG = "com.garlavo.media.controller.receiver.videodebug";

    public interface IVideoPlayerActionReceiver {
        void onReceive(String action);
    }

    private final IVideoPlayerActionReceiver mActionReceiver;

    public VideoPlayerReceiver(IVideoPlayerActionReceiver actionReceiver) {
        mActionReceiver = actionReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null callback or a null intent drops the broadcast, so a receiver built with null does
        // nothing.
        if (mActionReceiver != null && intent != null) {
            mActionReceiver.onReceive(intent.getAction());
        }
    }

    public static void register(Context context, VideoPlayerReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ACTION_VIDEO_DEBUG);
        // From Android 13 (TIRAMISU) a runtime receiver is registered with an export flag;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending it the debug action, while system
        // broadcasts such as screen on still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing for null or a receiver that is not registered.
     */
    public static void unRegister(Context context, VideoPlayerReceiver receiver) {
        if (context != null && receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // catching it lets repeated calls, or a call before register, return normally.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }
}
