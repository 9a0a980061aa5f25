/*
 * Wires the inflated layout's controls to the player: taps toggle the bars through
 * setControllerState, the seek bar seeks only when a drag ends, and the bound video view's
 * position updates feed updateProgress. Lifecycle callbacks refresh the play/pause label and
 * progress. A single mAutoHide runnable hides the bars five seconds after the last interaction,
 * but only while playing; pausing cancels it and full screen without full screen controls keeps
 * the bars hidden.
 */
package com.garlavo.media.control.impl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerTextProvider;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;

/**
 * The standard controls: a top bar (back, title, description, cast button), a bottom bar (play /
 * pause, position, seek bar, duration, closed captions, full screen), a bitrate list, the loading
 * panel and the message. A tap shows or hides the bars; while playing they hide again after a
 * few seconds.
 */
public class CommonVideoController extends VideoController {

    private static final long AUTO_HIDE_DELAY = 5000L;

    private TextView mMessageText;
    private TextView mPauseResume;
    private TextView mCurrentTime;
    private TextView mDuration;
    private SeekBar mSeekBar;
    private View mFullScreen;

    private MediaTimeFormat mTimeFormat;

    private boolean mSupportFullScreenControls = true;
    /**
     * The last state passed to super.setControllerState; tap toggling and scheduleAutoHide read
     * it.
     */
    private boolean mControllerShown = true;
    /**
     * True while the user drags the seek bar; updateProgress then returns early so position
     * updates do not move the thumb under the finger.
     */
    private boolean mSeeking;

    private final Runnable mAutoHide = new Runnable() {
        @Override
        public void run() {
            // When paused the bars stay; the next resume reschedules the hide.
            if (isPlaying()) {
                setControllerState(View.GONE);
            }
        }
    };

    private final MediaControl.OnPositionUpdateListener mPositionListener = new MediaControl.OnPositionUpdateListener() {
        @Override
        public void onPositionUpdate(long position) {
            updateProgress(position);
        }
    };

    public CommonVideoController(Context context) {
        super(context);
        initialize(context);
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * @return the first common controller shown by the activity, or null.
     */
    public static CommonVideoController find(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Searches depth-first under the content view and returns the first match in child order.
        final View content = activity.findViewById(android.R.id.content);
        return content != null ? find(content) : null;
    }

    private static CommonVideoController find(View view) {
        if (view instanceof CommonVideoController) {
            return (CommonVideoController) view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final CommonVideoController controller = find(group.getChildAt(i));
                if (controller != null) {
                    return controller;
                }
            }
        }
        return null;
    }

    private void initialize(Context context) {
        // Attached to this view, so the ids below are found among its own children.
        LayoutInflater.from(context).inflate(R.layout.m_common_video_controller, this, true);
        mTimeFormat = new CommonMediaTimeFormat(context);

        mMessageText = (TextView) findViewById(R.id.m_message_text);
        mPauseResume = (TextView) findViewById(R.id.m_pause_resume);
        mCurrentTime = (TextView) findViewById(R.id.m_current_time);
        mDuration = (TextView) findViewById(R.id.m_duration);
        mSeekBar = (SeekBar) findViewById(R.id.m_seek_bar);
        mFullScreen = findViewById(R.id.m_full_screen);

        mPauseResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePauseResume();
                scheduleAutoHide();
            }
        });
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!isFullScreen());
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a user drag shows the dragged position; no seek is issued until the drag
                // ends.
                if (fromUser) {
                    mCurrentTime.setText(mTimeFormat.formatPosition(progress, false));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeeking = true;
                // Stops the bars from hiding mid-drag.
                removeCallbacks(mAutoHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeeking = false;
                // The seek is issued once, with the final position, then the hide countdown
                // restarts.
                seekTo(seekBar.getProgress());
                scheduleAutoHide();
            }
        });

        collectComponents();
        updatePauseResume();
        updateProgress(0L);
    }

    public void showMessage(CharSequence message) {
        mMessageText.setText(message);
    }

    /**
     * Without full screen controls the bars stay hidden while full screen.
     */
    public void setSupportFullScreenControls(boolean support) {
        mSupportFullScreenControls = support;
        if (!support && isFullScreen()) {
            setControllerState(View.GONE);
        }
    }

    @Override
    public void setControllerState(int visibility) {
        // E.g. VISIBLE while full screen with full screen controls off gives GONE.
        final boolean shown = visibility == View.VISIBLE
                && (mSupportFullScreenControls || !isFullScreen());
        mControllerShown = shown;
        super.setControllerState(shown ? View.VISIBLE : View.GONE);
        // Any pending hide is dropped, and a new one is scheduled only when shown.
        removeCallbacks(mAutoHide);
        if (shown) {
            scheduleAutoHide();
        }
    }

    /**
     * A tap toggles the bars.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setControllerState(mControllerShown ? View.GONE : View.VISIBLE);
        }
        // Consuming every event, ACTION_DOWN included, makes the view receive the ACTION_UP that
        // toggles the bars.
        return true;
    }

    @Override
    protected void onBindVideoView(VideoView view) {
        super.onBindVideoView(view);
        view.addOnPositionUpdateListener(mPositionListener);
    }

    @Override
    protected void onUnbindVideoView() {
        // The view is fetched and the listener removed before super.onUnbindVideoView() runs.
        final VideoView view = getVideoView();
        if (view != null) {
            view.removeOnPositionUpdateListener(mPositionListener);
        }
        super.onUnbindVideoView();
    }

    @Override
    protected void onPreparing(MediaRequest request) {
        super.onPreparing(request);
        updateProgress(0L);
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        updateProgress(getCurrentPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePauseResume();
        scheduleAutoHide();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updatePauseResume();
        // Bars stay visible while paused.
        removeCallbacks(mAutoHide);
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        updatePauseResume();
    }

    @Override
    protected void onError(CharSequence message) {
        super.onError(message);
        showMessage(message);
    }

    @Override
    protected void onRelease(boolean opening) {
        super.onRelease(opening);
        updatePauseResume();
        updateProgress(0L);
    }

    @Override
    protected void onFullScreenChanged(boolean fullScreen) {
        super.onFullScreenChanged(fullScreen);
        // Entering full screen without full screen controls hides the bars at once.
        if (fullScreen && !mSupportFullScreenControls) {
            setControllerState(View.GONE);
        }
    }

    @Override
    protected void onSelectorChanged(Selector selector) {
        super.onSelectorChanged(selector);
        // Restarts the countdown so the bars stay after a pick.
        scheduleAutoHide();
    }

    private void scheduleAutoHide() {
        removeCallbacks(mAutoHide);
        // Each call restarts the five-second countdown; nothing is posted while hidden.
        if (mControllerShown) {
            postDelayed(mAutoHide, AUTO_HIDE_DELAY);
        }
    }

    private void updatePauseResume() {
        mPauseResume.setText(isPlaying() ? R.string.M_PAUSE : R.string.M_PLAY);
    }

    /**
     * Live streams show "Live" instead of a duration and cannot be sought here.
     */
    private void updateProgress(long position) {
        if (mSeeking) {
            return;
        }
        final boolean live = isLive();
        final int duration = getDuration();
        // A non-positive duration disables seeking and clamps the maximum to 0.
        mSeekBar.setEnabled(!live && duration > 0);
        mSeekBar.setMax(Math.max(duration, 0));
        // The long position is capped at Integer.MAX_VALUE to fit the int progress. E.g. duration
        // 125000 and position 65000 give max 125000, progress 65000, and texts "1:05" and "2:05".
        mSeekBar.setProgress(live ? 0 : (int) Math.min(position, Integer.MAX_VALUE));
        // Live shows "0:00" as position.
        mCurrentTime.setText(mTimeFormat.formatPosition(live ? 0 : position, false));
        mDuration.setText(live ? PlayerTextProvider.getString(getContext(), PlayerTextProvider.NL_LIVE)
                : mTimeFormat.formatPosition(Math.max(duration, 0), false));
    }
}
