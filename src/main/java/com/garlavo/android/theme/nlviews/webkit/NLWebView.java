/*
 * A WebView that keeps a resource holder in step with the backgrounds it is given, so that
 * ViewUtil can reapply them when refresh() is called. The constructors that receive XML attributes
 * build the holder from those attributes, and each background setter records its new value after
 * applying it.
 */
package com.garlavo.android.theme.nlviews.webkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLWebView extends WebView implements NLReadableView {

	/**
	 * Assigned in every constructor; it is the only record the skin code reads on refresh().
	 */
	private NLViewResHolder mViewResHolder;

	public NLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewResHolder = ViewUtil.skinResetRes(this, attrs);
	}

	public NLWebView(Context context) {
		super(context);
		mViewResHolder = new NLViewResHolder();
	}

	@Override
	public void setBackgroundResource(int resid) {
		// A zero id is ignored entirely, so neither the current background nor the holder changes.
		if (resid != 0) {
			// Going through super here skips this class's setBackgroundDrawable, so only the
			// resource id is recorded and not the drawable as well.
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
