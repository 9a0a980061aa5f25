// Replacement for the pull-to-refresh library (com.handmark.pulltorefresh, not served here):
// what getLoadingLayoutProxy hands back, setting the drawable on several loading layouts at once.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLoadingDrawable(Drawable drawable);
}
