/*
 * Finds a debug view by id under the controller's root view, shows or hides it from a boolean kept
 * in shared preferences, and fills it with text about the bound video. findDebugView looks the
 * view up lazily and caches it, setting its visibility and touch listener when it is first found,
 * so canUpdate, update and toggleDebugOverlay all work on that one view. notifyModeChanged sends
 * the debug action within this app, which VideoPlayerReceiver registers for.
 */
package com.garlavo.media.controller.widget.neu;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlavo.media.controller.receiver.VideoPlayerReceiver;
import com.garlavo.media.core.bean.MediaInformation;
import com.garlavo.media.core.bean.MediaStatus;
import com.garlavo.media.core.util.MediaUtil;
import com.garlavo.media.core.widget.VideoView;

/**
 * Shows playback details in a debug view beside the controller while the debug mode (a stored
 * preference) is on. A touch on that view is passed to the listener.
 */
public class VideoDebugHelper {

    /**
     * The same preferences file name as VideoHelpUtil's bandwidth store, so the debug flag and the
     * bandwidth share one file under different keys.
     */
    private static final String PREFERENCES = "garlavo_media_video";
    private static final String KEY_DEBUG_MODE = "debug_mode";

    public static class VideoDebugViewResource {
        public int neuVideoDebugViewID;
        public int debugStringID;
    }

    public interface IDebugViewTouchEvent {
        void onDebugViewTouchEvent();
    }

    private final AbstractBaseVideoController mController;
    private final VideoDebugViewResource mResource;
    private IDebugViewTouchEvent mListener;
    private View mDebugView;

    public VideoDebugHelper(AbstractBaseVideoController controller, VideoDebugViewResource resource) {
        mController = controller;
        mResource = resource;
    }

    public void setDebugViewTouchEventListener(IDebugViewTouchEvent listener) {
        mListener = listener;
    }

    /**
     * True while the debug view exists and is shown.
     */
    public boolean canUpdate() {
        final View view = findDebugView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void update(VideoView videoView) {
        final View view = findDebugView();
        // Only a TextView can take the text; any other view type, or a null video view, leaves the
        // view as it was.
        if (!(view instanceof TextView) || videoView == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        // The optional heading string goes on the first line only when its id is positive.
        if (mResource.debugStringID > 0) {
            text.append(view.getContext().getString(mResource.debugStringID)).append('\n');
        }
        final MediaInformation information = videoView.getMediaInformation();
        final MediaStatus status = videoView.getMediaStatus();
        text.append("source: ").append(information != null ? information.toString() : "-").append('\n');
        // Position and duration are formatted by the core util package's MediaUtil.stringForTime.
        text.append("position: ").append(MediaUtil.stringForTime(videoView.getCurrentPosition()))
                .append(" / ").append(MediaUtil.stringForTime(videoView.getDuration())).append('\n');
        text.append("bitrate: ").append(status != null ? status.streamBitrate : 0);
        ((TextView) view).setText(text);
    }

    /**
     * Shows the debug view when the debug mode is on, hides it otherwise.
     */
    public void toggleDebugOverlay() {
        final View view = findDebugView();
        if (view != null) {
            view.setVisibility(isDebugMode(view.getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    private View findDebugView() {
        // The lookup runs only while nothing is cached and the id is positive; a miss is retried
        // on the next call, but once found the view stays cached.
        if (mDebugView == null && mResource != null && mResource.neuVideoDebugViewID > 0) {
            mDebugView = mController.getRootView().findViewById(mResource.neuVideoDebugViewID);
            if (mDebugView != null) {
                mDebugView.setVisibility(isDebugMode(mDebugView.getContext()) ? View.VISIBLE : View.GONE);
                mDebugView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
                            mListener.onDebugViewTouchEvent();
                        }
                        // Every touch is consumed, so views beneath never get it; the listener
                        // fires once per gesture, on ACTION_UP.
                        return true;
                    }
                });
            }
        }
        return mDebugView;
    }

    /**
     * Tells every registered player that the debug mode is about to change.
     */
    public static void notifyModeChanged(Context context) {
        // setPackage limits delivery to this app, where receivers registered through
        // VideoPlayerReceiver.register pass the action on to their player.
        context.sendBroadcast(new Intent(VideoPlayerReceiver.ACTION_VIDEO_DEBUG).setPackage(context.getPackageName()));
    }

    public static boolean isDebugMode(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_DEBUG_MODE, false);
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isDebugMode sees the new mode immediately.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }
}
