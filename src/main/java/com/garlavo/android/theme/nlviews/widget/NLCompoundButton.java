/*
 * A compound button that keeps its background and text colors in a text-specific holder so that
 * ViewUtil can reapply them when refresh() runs. Constructors that take attributes build the
 * holder from XML, and each overridden setter applies its value before recording it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLCompoundButton extends CompoundButton implements NLReadableTextView {

	private NLTextViewResHolder mViewResHolder;

	public NLCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLCompoundButton(Context context) {
		super(context);
		// Without attributes, the holder starts as an empty text-specific holder.
		mViewResHolder = new NLTextViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// A zero id is ignored, so the background and the holder stay unchanged.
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
		super.setTextColor(colors);
		// Only this ColorStateList overload is tracked; the colors are recorded after they are
		// applied.
		ViewUtil.methodSetTextColor(mViewResHolder, colors);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The drawable itself is recorded, not a resource id, after the framework has applied it.
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
