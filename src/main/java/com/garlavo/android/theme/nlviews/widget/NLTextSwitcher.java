/*
 * A TextSwitcher that passes every background set through its setters to ViewUtil, along with the
 * NLViewResHolder it owns. Through NLReadableView, outside code can trigger
 * ViewUtil.refreshViewRes with that holder or read the holder directly.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLTextSwitcher extends TextSwitcher implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewUtil.skinResetRes is given the constructed view, so the holder can only be obtained
        // after super returns.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextSwitcher(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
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
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // The superclass applies d first; a null d is forwarded unchanged to ViewUtil.
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
