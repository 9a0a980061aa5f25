/*
 * Common abstract parent for tablet content fragments, adding nothing to BaseContentFragment.
 */
package com.garlavo.ahl.tablet.fragment.content;

import com.garlavo.ahl.library.base.BaseContentFragment;

public abstract class BaseContentFragmentTablet extends BaseContentFragment {

}
