/*
 * A compound button that toggles on click. The setters store the label texts, the thumb and its
 * minimum width, then call refreshSwitch. refreshSwitch shows the on or off text and puts the
 * thumb in the right slot when checked or the left slot when not. setChecked refreshes too, so
 * every toggle moves the thumb.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * An on/off switch: a click toggles it, the label shows the on or off text, and the thumb sits at
 * the right when on and at the left when off, over a track of one colour.
 */
public class Switch extends CompoundButton {

	private CharSequence mTextOn;
	private CharSequence mTextOff;
	private Drawable mThumbDrawable;
	private int mThumbMinWidth;

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Being clickable lets CompoundButton's click toggle the checked state through setChecked.
		setClickable(true);
		setFocusable(true);
	}

	public void setTextOn(CharSequence textOn) {
		mTextOn = textOn;
		refreshSwitch();
	}

	public void setTextOff(CharSequence textOff) {
		mTextOff = textOff;
		refreshSwitch();
	}

	public void setThumbDrawable(Drawable thumb) {
		mThumbDrawable = thumb;
		refreshSwitch();
	}

	public void setTrackColor(int color) {
		setBackgroundColor(color);
	}

	public void setSwitchTextColor(int color) {
		setTextColor(color);
	}

	public void setSwitchPadding(int padding) {
		setCompoundDrawablePadding(padding);
		// The same value pads all four sides and the space between the thumb and the text.
		setPadding(padding, padding, padding, padding);
	}

	public void setSwitchPixelTextSize(int size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setSwitchMaxWidth(int width) {
		setMaxWidth(width);
	}

	public void setSwitchMinHeight(int height) {
		setMinHeight(height);
	}

	public void setThumbMinWidth(int width) {
		mThumbMinWidth = width;
		refreshSwitch();
	}

	@Override public void setChecked(boolean checked) {
		super.setChecked(checked);
		refreshSwitch();
	}

	private void refreshSwitch() {
		boolean checked = isChecked();
		CharSequence text = checked ? mTextOn : mTextOff;
		// A missing text for the current state keeps whatever label is already shown.
		if (text != null) {
			setText(text);
		}
		if (mThumbDrawable != null) {
			// The thumb is at least the minimum width and one line high. An intrinsic width of 20
			// with a minimum of 40 gives a 40 px wide thumb.
			int width = Math.max(mThumbMinWidth, mThumbDrawable.getIntrinsicWidth());
			int height = Math.max(getLineHeight(), mThumbDrawable.getIntrinsicHeight());
			// Compound drawables set this way need bounds set first, or they draw with no size.
			mThumbDrawable.setBounds(0, 0, width, height);
			if (checked) {
				setCompoundDrawables(null, null, mThumbDrawable, null);
			} else {
				setCompoundDrawables(mThumbDrawable, null, null, null);
			}
		}
	}
}
