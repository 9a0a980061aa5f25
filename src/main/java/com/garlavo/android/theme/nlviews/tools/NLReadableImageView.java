/*
 * Joins refresh with access to an NLImageViewResHolder, for views whose tracked resources add an
 * image id to the background id.
 */
package com.garlavo.android.theme.nlviews.tools;

import com.garlavo.android.theme.nlviews.tools.actions.NLActionHolder;
import com.garlavo.android.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.android.theme.nlviews.tools.holder.NLImageViewResHolder;

public interface NLReadableImageView extends NLActionRefresh, NLActionHolder<NLImageViewResHolder>{

}
