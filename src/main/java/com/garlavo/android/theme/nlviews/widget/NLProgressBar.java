/*
 * Extends the platform progress bar so that backgrounds set on it are mirrored into a holder
 * through ViewUtil, which refresh later passes back to ViewUtil.refreshViewRes along with the
 * view.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLProgressBar extends ProgressBar implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With layout attributes present, the holder is built from them by ViewUtil.skinResetRes;
        // before this line the field is still null.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLProgressBar(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Zero is treated as no resource: nothing is drawn or recorded, where the platform setter
        // would clear the background.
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
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
