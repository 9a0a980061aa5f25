/*
 * Extends the platform radio button to keep a holder in step with the background and text colour
 * applied to it; each setter updates the button first and then reports the value and holder to
 * ViewUtil. refresh passes the button and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLRadioButton extends RadioButton implements NLReadableTextView {
    /**
     * Null while the superclass constructor runs, because it is assigned in the statement after
     * each super call.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (0!=resid) {
            // Applied through the superclass so that the override below does not also report it as
            // a drawable.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
