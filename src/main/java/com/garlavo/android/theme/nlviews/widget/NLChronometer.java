/*
 * A chronometer that records its background and text colors in a text-specific holder so that
 * ViewUtil can reapply them on refresh(). Attribute constructors seed the holder from XML, and the
 * overridden setters apply each change first and then record it in the holder.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLChronometer extends Chronometer implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLChronometer(Context context) {
		super(context);
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			// Calling super directly means the drawable override below does not run, so only the
			// resource id is recorded.
			super.setBackgroundDrawable(getResources().getDrawable(resid));
			ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
		}
	}

	@Override
	public void refresh() {
		// Reapplies through ViewUtil whatever mViewResHolder currently holds.
		ViewUtil.refreshViewRes(this, mViewResHolder);
	}

	@Override
	public NLTextViewResHolder getResHolder() {
		return mViewResHolder;
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		// The colors are applied first and then recorded, so the holder matches what is on screen.
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
