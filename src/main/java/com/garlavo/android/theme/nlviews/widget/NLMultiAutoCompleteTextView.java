/*
 * Wraps the platform multi-token autocomplete field so each background and text colour it receives
 * is also passed, with a per-view holder, to ViewUtil. refresh hands this view and the same holder
 * back to ViewUtil.refreshViewRes, and getResHolder exposes that instance to callers.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLMultiAutoCompleteTextView extends MultiAutoCompleteTextView implements NLReadableTextView {
    /**
     * Set only after the superclass constructor returns, so a setter override called from inside
     * that constructor passes null to ViewUtil.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLMultiAutoCompleteTextView(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is skipped entirely: the current background stays and the holder is not told.
        if (0!=resid) {
            // Calls the superclass setter, not this class's override, so only the resource id
            // reaches the holder, not a drawable as well.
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
