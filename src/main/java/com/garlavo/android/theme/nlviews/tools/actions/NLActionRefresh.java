/*
 * Single-method contract for asking a view to reapply its tracked resources.
 */
package com.garlavo.android.theme.nlviews.tools.actions;

public interface NLActionRefresh {

    public void refresh();
}
