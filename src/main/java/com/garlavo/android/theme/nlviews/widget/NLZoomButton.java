/*
 * A ZoomButton that reports background and image changes to ViewUtil with an NLImageViewResHolder,
 * the holder type for image views; refresh then passes that holder to ViewUtil.refreshViewRes.
 * Each setter applies the change through super before ViewUtil is called.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ZoomButton;

import com.garlavo.android.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.android.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLZoomButton extends ZoomButton implements NLReadableImageView {
    private NLImageViewResHolder mViewResHolder;

    public NLZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context) {
        super(context);
        mViewResHolder = new NLImageViewResHolder();
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundResource(int resid) {
        // Unlike setImageResource, a zero background id is filtered out, so nothing is set or
        // reported.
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
    public NLImageViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Image ids are not filtered: 0 is passed to both super and ViewUtil.
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        ViewUtil.methodSetImageResource(mViewResHolder, resId);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

    /**
     * The drawable is applied by super, then given to ViewUtil with the same holder used for image
     * ids; a null drawable passes through unchanged.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewUtil.methodSetImageDrawable(mViewResHolder, drawable);
    }
}
