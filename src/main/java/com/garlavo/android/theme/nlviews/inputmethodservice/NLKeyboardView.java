/*
 * Keyboard view that passes background changes, with its resource holder, to ViewUtil; refresh
 * hands both to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLKeyboardView extends KeyboardView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    /**
     * Both constructors take an attribute set, so the holder always comes from
     * ViewUtil.skinResetRes.
     */
    public NLKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id leaves the background unchanged. The super call bypasses the
        // setBackgroundDrawable override, so ViewUtil sees the change once, as a resource id,
        // rather than also as a drawable.
        if (resid != 0) {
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
