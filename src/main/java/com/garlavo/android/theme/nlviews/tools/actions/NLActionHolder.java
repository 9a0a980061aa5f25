/*
 * Exposes a view's resource holder, typed by the kind of holder it keeps.
 */
package com.garlavo.android.theme.nlviews.tools.actions;

import com.garlavo.android.theme.nlviews.tools.holder.NLReadableResHolder;

public interface NLActionHolder<T extends NLReadableResHolder> {

    public T getResHolder();
}
