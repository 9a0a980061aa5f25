/*
 * An image button that switches closed captions between channel 0 (off) and 1 (on). Player events
 * pass through resetClosedCaption, which stores availability and channel and pushes the checked
 * state through VideoController.setChecked. A click toggles the channel only when captions are
 * present and a listener is set, then forwards the click to any outside listener. Unless the
 * layout supplies its own image, the button builds a two-level drawable from one switch image
 * tinted two ways.
 */
package com.garlavo.media.control.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.garlavo.media.R;
import com.garlavo.media.control.VideoController;

@SuppressLint("AppCompatCustomView")
public class CommonClosedCaptionSwitchSelector extends ImageButton implements VideoController.ClosedCaptionSelector {

    /**
     * The outside listener stored by the setOnClickListener override; it runs after the internal
     * toggle.
     */
    private View.OnClickListener mClickListener;
    private VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;

    private boolean mHasClosedCaption;
    /**
     * Last known channel; any value above 0 counts as checked.
     */
    private int mChannel;

    private final View.OnClickListener mOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (mHasClosedCaption && mOnClosedCaptionChangeListener != null) {
                // Flips the state: a checked button sends 0 and an unchecked one sends 1.
                int channel = isChecked() ? 0 : 1;
                mOnClosedCaptionChangeListener.onClosedCaptionSelected(channel);
                // Updates local state at once, so the button flips without waiting for
                // onClosedCaptionSwitched.
                resetClosedCaption(true, channel);
            }
            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    };

    public CommonClosedCaptionSwitchSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonClosedCaptionSwitchSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Calls super directly, because the override below only stores the outside listener and
        // would not install this one.
        super.setOnClickListener(mOnClickListener);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.colorControlActivated});
        // Tints only when no image was set from the layout, so a custom image keeps its own look.
        if (getDrawable() == null) {
            // Color used when the theme does not define colorControlActivated.
            tintSrc(context, a.getColor(0, Color.parseColor("#e6003e")));
        }
        a.recycle();
    }

    private void tintSrc(Context context, int colorControlActivated) {
        // Levels 0 and 1 each hold a separately tinted copy of the same switch drawable: the off
        // tint list at level 0 and the activated color at level 1.
        LevelListDrawable levelListDrawable = new LevelListDrawable();

        Drawable offSwitch = TintHelper.tintDrawable(ContextCompat.getDrawable(context, R.drawable.m_closed_caption_switch), AppCompatResources.getColorStateList(context, R.color.m_closed_caption_switch_tint_colors));
        levelListDrawable.addLevel(0, 0, offSwitch);

        Drawable onSwitch = TintHelper.tintDrawable(ContextCompat.getDrawable(context, R.drawable.m_closed_caption_switch), getOnSwitchColorStateList(context, colorControlActivated));
        levelListDrawable.addLevel(1, 1, onSwitch);

        setImageDrawable(levelListDrawable);
    }

    private ColorStateList getOnSwitchColorStateList(Context context, int colorControlActivated) {
        // A ColorStateList uses the first matching state set, so disabled wins over pressed, and
        // the empty set is the default.
        int states[][] = {TintHelper.DISABLED_STATE_SET, TintHelper.PRESSED_STATE_SET, TintHelper.EMPTY_STATE_SET};
        int colors[] = {ContextCompat.getColor(context, R.color.m_closed_caption_switch_disabled_tint_color),
                ContextCompat.getColor(context, R.color.m_closed_caption_switch_pressed_tint_color),
                colorControlActivated};
        return new ColorStateList(states, colors);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public void setOnSelectorChangeListener(VideoController.Selector.OnSelectorChangeListener listener) {

    }

    @Override
    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }

    @Override
    public void onReset() {
        // Marks captions as absent but keeps the last channel, so the checked state carries over.
        resetClosedCaption(false, mChannel);
    }

    @Override
    public void onClosedCaptionDetected(int channel) {
        resetClosedCaption(true, channel);
    }

    @Override
    public void onClosedCaptionSwitched(int channel) {
        resetClosedCaption(mHasClosedCaption, channel);
    }

    protected void resetClosedCaption(boolean hasCC, int channel) {
        mHasClosedCaption = hasCC;
        mChannel = channel;
        VideoController.setChecked(this, isChecked());
    }

    protected boolean isChecked() {
        return mChannel > 0;
    }
}
