/*
 * An auto-complete text field that mirrors its background and text-color changes into a
 * text-specific resource holder so that ViewUtil can reapply them on refresh(). Attribute
 * constructors build the holder from XML, and each overridden setter applies the value through the
 * framework before recording it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAutoCompleteTextView extends AutoCompleteTextView implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAutoCompleteTextView(Context context) {
		super(context);
		// Without attributes the holder starts empty, as the text-specific type.
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			// Calling super directly means the drawable override below does not also run, so only
			// the id is recorded.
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
		// Only the ColorStateList overload is overridden here; the colors are applied first and
		// then recorded in the holder.
		super.setTextColor(colors);
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
