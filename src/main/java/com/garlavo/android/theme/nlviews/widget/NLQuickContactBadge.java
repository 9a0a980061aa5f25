/*
 * Extends the platform contact badge so that image and background changes are each forwarded, with
 * an image-view holder, to the matching ViewUtil method after the badge itself is updated. The
 * holder is either derived from layout attributes by ViewUtil.skinResetRes or created empty, and
 * refresh gives it back to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import com.garlavo.android.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.android.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLQuickContactBadge extends QuickContactBadge implements NLReadableImageView {
    private NLImageViewResHolder mViewResHolder;

    public NLQuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLQuickContactBadge(Context context) {
        super(context);
        // Code-only construction has no attributes to read, so the holder starts empty.
        mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (0!=resid) {
            // Loading goes through getResources, so an id with no drawable throws before anything
            // is recorded.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLImageViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setImageResource(int resId) {
        // Unlike setBackgroundResource, a zero id here still reaches both the superclass and
        // ViewUtil.
        super.setImageResource(resId);
        ViewUtil.methodSetImageResource(mViewResHolder, resId);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ViewUtil.methodSetImageDrawable(mViewResHolder, drawable);
    }
}
