/*
 * Plain View subclass whose background is tracked in an NLViewResHolder: each background change is
 * also passed to ViewUtil with the holder, and refresh hands the view and holder to ViewUtil
 * together.
 */
package com.garlavo.android.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLViewStub extends View implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // As in the two-argument form, the holder comes from ViewUtil.skinResetRes; defStyle only
        // reaches the superclass.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The holder is built by ViewUtil.skinResetRes from the layout attributes.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLViewStub(Context context) {
        super(context);
        // Created in code there are no attributes, so the holder starts with background id 0.
        mViewResHolder = new NLViewResHolder();
    }

    public void setBackgroundResource(int resid) {
        // A zero id is ignored, so neither the background nor the holder changes.
        if (resid != 0) {
            // Calling super here keeps the override below from also recording a drawable; only the
            // resource id goes to the holder.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

}
