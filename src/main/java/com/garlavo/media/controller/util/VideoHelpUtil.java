package com.garlavo.media.controller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.garlavo.media.core.provider.impl.DefaultMediaProvider;
import com.garlavo.media.core.widget.VideoView;

public class VideoHelpUtil {

    private static final String TAG = "GarlavoMedia";
    private static final String PREFERENCES = "garlavo_media_video";
    private static final String KEY_BANDWIDTH = "bandwidth";

    public static void initVideoView(VideoView videoView) {
        initVideoView(videoView, getGarlavoPlayerSupportSDK(), false);
    }

    /**
     * Gives the view its media provider and the bandwidth the user chose last. The platform
     * player's provider is the only one, so it serves every SDK level.
     */
    public static void initVideoView(VideoView videoView, int garlavoPlayerSupportSDK, boolean alwaysUseGarlavo) {
        videoView.setMediaProvider(new DefaultMediaProvider());
        videoView.setBandwidth(getBandwidth(videoView.getContext()));
    }

    /**
     * The lowest SDK level the player supports.
     */
    public static int getGarlavoPlayerSupportSDK() {
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Remembers the chosen bandwidth in bits per second; 0 is automatic.
     */
    public static void setBandwidth(Context context, int bandwidth) {
        preferences(context).edit().putInt(KEY_BANDWIDTH, bandwidth).apply();
    }

    public static int getBandwidth(Context context) {
        return preferences(context).getInt(KEY_BANDWIDTH, 0);
    }

    public static boolean canLogVisibile() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
