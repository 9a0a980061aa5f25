/*
 * Extends the platform relative layout so background changes are mirrored into a holder through
 * ViewUtil; refresh returns the layout and holder to ViewUtil.refreshViewRes. Holders come from
 * skinResetRes when attributes are given and are created empty otherwise.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLRelativeLayout extends RelativeLayout implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRelativeLayout(Context context) {
        super(context);
        // Without an attribute set there is nothing for ViewUtil.skinResetRes to read, so a fresh
        // holder is used.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id does nothing here, leaving both background and holder unchanged.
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
        // The superclass applies the drawable first; ViewUtil then receives it with the holder.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
