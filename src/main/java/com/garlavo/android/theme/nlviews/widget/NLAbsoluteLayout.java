/*
 * An AbsoluteLayout that keeps its background resources in a holder so that ViewUtil can reapply
 * them when refresh() is called. Constructors given attributes read the holder's initial state
 * from XML, and both background setters record each new value after applying it.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAbsoluteLayout extends AbsoluteLayout implements NLReadableView {

	private NLViewResHolder mViewResHolder;

	public NLAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsoluteLayout(Context context) {
		// A view built in code has no attributes, so it starts with a new, empty holder.
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			// Using super avoids this class's own drawable override, so the holder records only
			// the id.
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
		super.setBackgroundDrawable(d);
		ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
	}
}
