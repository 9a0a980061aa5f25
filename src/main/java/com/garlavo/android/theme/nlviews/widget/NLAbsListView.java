/*
 * An abstract AbsListView base that tracks background resources in a holder so that ViewUtil can
 * reapply them on refresh(). Constructors that take attributes fill the holder from XML, and the
 * background setters update it after the framework applies each change.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public abstract class NLAbsListView extends AbsListView implements NLReadableView {

	private NLViewResHolder mViewResHolder;

	public NLAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	/**
	 * With no attributes to read, the holder starts empty rather than being built by
	 * ViewUtil.skinResetRes.
	 */
	public NLAbsListView(Context context) {
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (resid != 0) {
			// Calling super directly keeps the drawable override below from also recording this
			// change, so the holder stores only the resource id.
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
