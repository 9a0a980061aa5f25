/*
 * Extends the platform radio group so its background settings are recorded in a holder via
 * ViewUtil, with refresh passing the group and that holder to ViewUtil.refreshViewRes. Only the
 * two-argument and context-only constructors exist.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLRadioGroup extends RadioGroup implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioGroup(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Zero returns without change, so a background cannot be cleared through this method.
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
        // Returns the live holder, not a copy, so callers share its state with this view.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
