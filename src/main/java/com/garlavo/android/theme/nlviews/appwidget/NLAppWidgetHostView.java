/*
 * App widget host view that passes background changes, with its resource holder, to ViewUtil;
 * refresh hands the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.android.theme.nlviews.appwidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlavo.android.theme.nlviews.tools.NLReadableView;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.android.theme.skin.util.ViewUtil;

public class NLAppWidgetHostView extends AppWidgetHostView implements NLReadableView {
    private NLViewResHolder mViewResHolder = new NLViewResHolder();

    public NLAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // An id of 0 is ignored, leaving the current background. super.setBackgroundDrawable is
        // called directly so the override below does not also report the change as a drawable.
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
