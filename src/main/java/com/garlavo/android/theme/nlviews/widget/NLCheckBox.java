/*
 * A check box that keeps its background and text colors in a text-specific holder so that ViewUtil
 * can reapply them on refresh(). Attribute constructors fill the holder from XML, and the setters
 * apply each change through the framework before recording it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLCheckBox extends CheckBox implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The holder is built after the superclass constructor has finished its own setup from the
		// same attributes.
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCheckBox(Context context) {
		super(context);
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			// Going through super skips this class's drawable override, so the holder stores the
			// id alone.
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
		super.setTextColor(colors);
		// Only the ColorStateList form is tracked; the colors are applied first and then recorded.
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
