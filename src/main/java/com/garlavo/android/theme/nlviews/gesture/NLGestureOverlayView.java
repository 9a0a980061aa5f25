/*
 * Gesture overlay view that passes background changes, with its resource holder, to ViewUtil;
 * refresh hands both to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.gesture;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLGestureOverlayView extends GestureOverlayView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLGestureOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With an attribute set, the holder comes from ViewUtil.skinResetRes; the context-only
        // constructor has no attributes and starts with an empty holder.
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLGestureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLGestureOverlayView(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id does nothing. Calling super.setBackgroundDrawable instead of
        // this.setBackgroundDrawable means only the resource id reaches ViewUtil, not a second
        // drawable report.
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
        // Drawables set directly, rather than through a resource id, are also passed to ViewUtil
        // with the holder.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

}
