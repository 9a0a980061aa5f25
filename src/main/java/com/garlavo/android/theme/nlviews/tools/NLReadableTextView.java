/*
 * Joins refresh with access to an NLTextViewResHolder, for views whose tracked resources add text
 * color ids to the background id.
 */
package com.garlavo.android.theme.nlviews.tools;

import com.garlavo.android.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.android.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.android.theme.nlviews.tools.holder.NLTextViewResHolder;

public interface NLReadableTextView extends NLActionRefresh, NLActionHolder<NLTextViewResHolder>{

}
