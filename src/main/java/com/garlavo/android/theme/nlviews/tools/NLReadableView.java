/*
 * Joins refresh with access to a plain NLViewResHolder, the contract every background-only wrapper
 * view here implements.
 */
package com.garlavo.android.theme.nlviews.tools;

import com.garlavo.android.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.android.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.android.theme.nlviews.tools.holder.NLViewResHolder;

public interface NLReadableView extends NLActionRefresh, NLActionHolder<NLViewResHolder>{

}
