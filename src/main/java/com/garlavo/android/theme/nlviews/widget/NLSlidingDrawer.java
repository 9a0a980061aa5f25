/*
 * Extends the platform sliding drawer so background settings are passed with a holder to ViewUtil,
 * and refresh hands drawer and holder to ViewUtil.refreshViewRes. Both constructors take an
 * attribute set, so the holder always comes from ViewUtil.skinResetRes.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLSlidingDrawer extends SlidingDrawer implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Zero leaves the background untouched and records nothing.
        if (0!=resid) {
            // Routed to the superclass so the drawable override does not report it too.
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
        // Callers get the same holder instance that refresh uses.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
