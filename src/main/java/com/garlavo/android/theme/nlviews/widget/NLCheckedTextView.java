/*
 * A checked text view that mirrors its background and text-color changes into a text-specific
 * holder so that ViewUtil can reapply them when refresh() is called. Constructors given attributes
 * read the holder's starting state from XML, and each setter applies its value first and then
 * records it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLCheckedTextView extends CheckedTextView implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCheckedTextView(Context context) {
		super(context);
		// A view created in code has no attributes, so its holder starts empty.
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Non-zero ids only; zero leaves the current background and the holder as they were.
		if (resid != 0) {
			super.setBackgroundDrawable(getResources().getDrawable(resid));
			ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
		}
	}

	@Override
	public void refresh() {
		// Reapplies the backgrounds and text colors held in mViewResHolder.
		ViewUtil.refreshViewRes(this, mViewResHolder);
	}

	@Override
	public NLTextViewResHolder getResHolder() {
		return mViewResHolder;
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
		// The ColorStateList overload is the only text-color setter overridden, and it records the
		// colors after applying them.
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
