/*
 * Extends the platform spinner so that backgrounds set on it, by id or drawable, are also reported
 * with a holder to ViewUtil, and refresh passes spinner and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLSpinner extends Spinner implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The spinner is fully built by the superclass before the holder is derived from its
        // attributes.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSpinner(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Unlike the platform setter, zero does not clear the background; the call is simply
        // ignored.
        if (0!=resid) {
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
        // Also reached for backgrounds set from outside, but not from setBackgroundResource above,
        // which calls the superclass directly.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
