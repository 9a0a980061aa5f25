/*
 * Extends the platform scroll view so that backgrounds applied to it are also given, with a holder
 * kept per view, to ViewUtil, which refresh then calls with the same holder.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLScrollView extends ScrollView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The holder is read from layout attributes by ViewUtil after the scroll view is built, so
        // it is null during the superclass constructor.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLScrollView(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (0!=resid) {
            // Resolves the id via getResources and applies it through the superclass, keeping this
            // class's drawable override from recording it a second time.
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
