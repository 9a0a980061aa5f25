/*
 * Marker type that bounds which holders NLActionHolder may expose.
 */
package com.garlavo.android.theme.nlviews.tools.holder;

public interface NLReadableResHolder {

}
