package com.garlavo.ahl.library.widget;

/**
 * Pager adapter that also gives an icon resource per page; index ranges from 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
