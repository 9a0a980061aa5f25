/*
 * Customizes the shared video controller view for this app. It enables live seeking and maps the
 * controller's widget ids, strings, drawables and dimensions to this app's resources. It forwards
 * seek-bar tracking and progress to an optional IControllerEvent listener after the base class
 * handles them. Once the layout has been inflated, it also attaches a hidden long-press toggle for
 * the video debug mode.
 */
package com.garlavo.ahl.library.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.garlavo.ahl.R;
import com.garlavo.media.controller.widget.neu.AbstractBaseVideoController;
import com.garlavo.media.controller.widget.neu.VideoDebugHelper;
import com.garlavo.media.controller.widget.res.ControllerResources;

public class VideoController extends AbstractBaseVideoController {
    /**
     * Minimum press length in milliseconds on the debug selector before the debug mode flips.
     */
    private final long DELTA_TIME = 5000l;

    /**
     * Optional; every forward checks for null, so seek callbacks work with no listener set.
     */
    private IControllerEvent mControllerListener;

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        ControllerConfig config = new ControllerConfig();
        // Live seeking is switched on in the config applied to every instance.
        config.setIsSupportLiveSeek(true);
        setControllerConfig(config);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The debug selector is looked up only after inflation, when its child view exists.
        initDebugOverlay();
    }

    @Override
    public void onPrepared() {
        // Preparation is reported to the base class through onCompletePrepared.
        super.onCompletePrepared();
    }

    /**
     * Builds a fresh resource map on each call. The ids must match the controller layout,
     * including full_screen, which PlayerFragment also shows or hides directly.
     */
    protected ControllerResources getControllerResources() {
        ControllerResources controllerResources = new ControllerResources();
        controllerResources.id.error = R.id.error;
        controllerResources.id.overlay = R.id.overlay;
        controllerResources.id.bitrate = R.id.mbr_bitrate;
        controllerResources.id.loading = R.id.waiting_view;
        controllerResources.id.buffering = R.id.loading;
        controllerResources.id.seekBar = R.id.seek_bar;
        controllerResources.id.extraBtn = R.id.extraBtn;
        controllerResources.id.fullScreen = R.id.full_screen;
        controllerResources.id.controlBar = R.id.control_bar;
        controllerResources.id.pauseResume = R.id.pause_resume;
        controllerResources.id.currentTime = R.id.current_time;
        controllerResources.id.durationTime = R.id.duration_time;
        controllerResources.id.extraMessage = R.id.message;
        controllerResources.id.bitrateText = R.id.mbr_bitrateTxt;
        controllerResources.id.popupWindowsBitrate = R.id.popup_window_bitrate;
        controllerResources.id.popupWindowsBitrateCkeckBox = R.id.popup_window_checked;
        controllerResources.id.popupWindowsBitrateSeperator = R.id.popup_window_seperator_sel;
        controllerResources.id.closedCaption = R.id.closed_caption;

        //string resource
        controllerResources.string.noneTime = R.string.VIDEO_TIME_NONE;
        controllerResources.string.liveTime = R.string.VIDEO_TIME_LIVE;
        controllerResources.string.autoBitrate = R.string.VIDEO_BITRATE_AUTO;
        controllerResources.string.videoLoading = R.string.VIDEO_LOADING;
        controllerResources.string.videoQuality = R.string.VIDEO_QUALITY;
        controllerResources.string.bitrateSuffix = R.string.VIDEO_BITRATE_SUFFIX;
        controllerResources.string.errorMessage = R.string.VIDEO_ON_ERROR;
        controllerResources.drawable.popupWindowsBitrateTextDrawable = R.drawable.comp_state_video_popup_window_txtcolor;
        controllerResources.drawable.pause = R.drawable.comp_video_btn_pause;
        controllerResources.drawable.resume = R.drawable.comp_video_btn_resume;
        controllerResources.drawable.fullscreen = R.drawable.comp_state_video_btn_fullscr;
        controllerResources.drawable.exitFullscreen = R.drawable.comp_state_video_btn_exit_fullscr;


        controllerResources.resource.popupWindowsWidth = R.dimen.player_popup_window_width;
        controllerResources.resource.popupWindowsHeight = R.dimen.player_popup_window_height;

        controllerResources.drawable.popupWindowsBackground = R.drawable.comp_video_pop_bitrate_bg_r;
        controllerResources.drawable.popupWindowsBackground_right = R.drawable.comp_video_pop_bitrate_bg_r;
        controllerResources.drawable.popupWindowsBackground_left = R.drawable.comp_video_pop_bitrate_bg_l;

        controllerResources.resource.popupWindowsOffsetX = R.dimen.player_popup_window_offset_x;
        controllerResources.resource.popupWindowsOffsetY = R.dimen.player_popup_window_offset_y;

        controllerResources.layout.popupWindowsLayout = R.layout.comp_video_popup_window;
        return controllerResources;
    }

    @Override
    public void setClosedCaptionEnabled(boolean isEnabled) {
        super.setClosedCaptionEnabled(isEnabled);
        // Caption visibility follows the same flag as the enabled state.
        setClosedCaptionVisibile(isEnabled);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // The base class handles the touch first; the listener then learns that tracking started
        // (true) or, in onStopTrackingTouch, stopped (false).
        super.onStartTrackingTouch(seekBar);
        if (mControllerListener != null) {
            mControllerListener.onTrackingProgress(seekBar, true);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        if (mControllerListener != null) {
            mControllerListener.onTrackingProgress(seekBar, false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Progress changes, whether from touch or not, reach the listener after the base class has
        // handled them.
        super.onProgressChanged(seekBar, progress, fromTouch);
        if (mControllerListener != null) {
            mControllerListener.onProgressChanged(seekBar, progress, fromTouch);
        }
    }

    public void setControllerEventListener(IControllerEvent controllerEventListener) {
        mControllerListener = controllerEventListener;
    }

    /**
     * Press time in milliseconds since the epoch, recorded on ACTION_DOWN and compared on
     * ACTION_UP.
     */
    private long mStartPosition;

    // A long press on the debug selector toggles the video debug mode
    private void initDebugOverlay() {
        findViewById(R.id.debug_selector).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mStartPosition = System.currentTimeMillis();
                } else if (action == MotionEvent.ACTION_UP) {
                    long timeDiffer = System.currentTimeMillis() - mStartPosition;
                    // Only presses longer than DELTA_TIME count: a press held 6000 ms toggles, but
                    // one held exactly 5000 ms does not.
                    if (timeDiffer > DELTA_TIME) {
                        // notifyModeChanged is called before the current mode is read and
                        // inverted.
                        VideoDebugHelper.notifyModeChanged(getContext());
                        boolean isDebug = VideoDebugHelper.isDebugMode(getContext());
                        VideoDebugHelper.setDebugMode(getContext(), !isDebug);
                    }
                }
                // Returning true for ACTION_DOWN is what keeps the later ACTION_UP coming to this
                // listener.
                return true;
            }
        });
    }

    /**
     * Receives seek-bar events after VideoController has processed them.
     */
    public interface IControllerEvent {
        public void onTrackingProgress(SeekBar seekBar, boolean isStart);

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch);
    }
}
