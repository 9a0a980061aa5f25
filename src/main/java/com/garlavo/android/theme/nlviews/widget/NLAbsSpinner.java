/*
 * A spinner base that mirrors its background changes into a resource holder so that ViewUtil can
 * reapply them on refresh(). Attribute constructors build the holder from XML, and the background
 * setters apply each value before recording it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSpinner;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAbsSpinner extends AbsSpinner implements NLReadableView {

	private NLViewResHolder mViewResHolder;

	public NLAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsSpinner(Context context) {
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Zero is skipped, so passing it leaves both the displayed background and the holder
		// unchanged.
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
	public NLViewResHolder getResHolder() {
		return mViewResHolder;
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The drawable is applied before it is recorded, so the view shows it even though the
		// holder is updated afterwards.
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}

	// Layout is left to subclasses; this class provides none.
	protected void layout(int delta, boolean animate) {
		// On an instance of this exact class the call fails at runtime, so a subclass must
		// override layout for it to succeed.
		throw new AbstractMethodError();
	}
}
