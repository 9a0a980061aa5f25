/*
 * A button that records its background and text colors in a text-specific holder so that ViewUtil
 * can reapply them when refresh() runs. The holder is seeded from XML attributes by the attribute
 * constructors, and the overridden setters apply each value first and then record it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLButton extends Button implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLButton(Context context) {
		super(context);
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// A zero id leaves both the background and the holder untouched.
		if (resid != 0) {
			super.setBackgroundDrawable(getResources().getDrawable(resid));
			ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
		}
	}

	@Override
	public void refresh() {
		ViewUtil.refreshViewRes(this, mViewResHolder);
	}

	@Override
	public NLTextViewResHolder getResHolder() {
		return mViewResHolder;
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		// The colors reach the view before the holder is updated, so refresh() later reapplies the
		// same list.
		super.setTextColor(colors);
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
