/*
 * An analog clock that tracks its background resources in a holder so that ViewUtil can reapply
 * them on refresh(). The holder is filled from XML attributes when those are given, and the
 * background setters keep it current afterwards.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AnalogClock;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAnalogClock extends AnalogClock implements NLReadableView {

	private NLViewResHolder mViewResHolder;

	public NLAnalogClock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAnalogClock(Context context) {
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Only non-zero ids are handled; a zero id changes nothing.
		if (resid != 0) {
			super.setBackgroundDrawable(getResources().getDrawable(resid));
			// The id is recorded after the drawable is set, so the holder matches what is already
			// on screen.
			ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
		}
	}

	@Override
	public void refresh() {
		// Reapplies the resources held in mViewResHolder through ViewUtil.
		ViewUtil.refreshViewRes(this, mViewResHolder);
	}

	@Override
	public NLViewResHolder getResHolder() {
		return mViewResHolder;
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
