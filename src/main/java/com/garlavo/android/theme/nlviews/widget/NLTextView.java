/*
 * A TextView that reports ColorStateList text colours to ViewUtil as well as background changes,
 * using a holder type specific to text views, NLTextViewResHolder. Each setter applies the change
 * to the view before ViewUtil is called, and refresh passes the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLTextView extends TextView implements NLReadableTextView {
    private NLTextViewResHolder mViewResHolder;

    public NLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All three constructors fill the one holder field. The two that receive attributes take
        // it from ViewUtil.skinResetRes; the bare one creates an empty NLTextViewResHolder.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundResource(int resid) {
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
    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Only the ColorStateList overload is overridden here; the colours go to super first, then to
     * ViewUtil with the holder.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
