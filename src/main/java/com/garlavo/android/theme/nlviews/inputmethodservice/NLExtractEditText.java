/*
 * Extract edit text for input method services that keeps a text-view resource holder. It passes
 * both background and text color changes to ViewUtil, and refresh hands the view and holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.garlavo.android.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLExtractEditText extends ExtractEditText implements NLReadableTextView {
    private NLTextViewResHolder mViewResHolder;

    public NLExtractEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attribute constructors take the holder from ViewUtil.skinResetRes with the given
        // attributes; the context-only one starts with an empty NLTextViewResHolder.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLExtractEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLExtractEditText(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored. The background is applied through super.setBackgroundDrawable, so
        // only the resource id reaches ViewUtil, not a drawable as well.
        if (resid != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Only the ColorStateList overload is overridden here, so colors reach ViewUtil when they are
     * set through this method.
     */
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
