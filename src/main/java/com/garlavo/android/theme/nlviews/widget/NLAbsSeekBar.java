/*
 * A seek bar that records its background resources in a holder so that ViewUtil can reapply them
 * when refresh() runs. The attribute constructors seed the holder from XML; afterwards each
 * background setter applies the change first and then records it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAbsSeekBar extends AbsSeekBar implements NLReadableView {

	private NLViewResHolder mViewResHolder;

	public NLAbsSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The holder is built only after the superclass constructor has finished its own setup
		// from the same attributes.
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsSeekBar(Context context) {
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			super.setBackgroundDrawable(getResources().getDrawable(resid));
			ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
		}
	}

	@Override
	public void refresh() {
		// Reapplies whatever the holder has recorded, which is the constructor's XML values or the
		// last value passed to the setters below.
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
