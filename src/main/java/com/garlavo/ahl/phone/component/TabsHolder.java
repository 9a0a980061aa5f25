/*
 * Links an array of RadioButtons, used as tabs, to a ViewPager. Selecting a tab by index or by
 * view marks the matching tab selected, clears the others, and smoothly moves the pager to that
 * page.
 */
package com.garlavo.ahl.phone.component;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

@SuppressWarnings("ALL")
public class TabsHolder {
    private RadioButton[] mTabs;
    private ViewPager mViewPager;
    private int mSelectedPosition = -1;

    public TabsHolder(RadioButton[] tabs, ViewPager viewPager) {
        mViewPager = viewPager;
        mTabs = tabs;
    }

    /**
     * Returns at once if selectedPosition is already selected. An index with no tab clears every
     * tab and leaves mSelectedPosition unchanged.
     */
    public void setSelected(int selectedPosition) {
        if (mSelectedPosition != selectedPosition) {
            if (mTabs != null) {
                for (int i = 0; i < mTabs.length; i++) {
                    if (mTabs[i] != null)
                        setSelected(i, selectedPosition == i);
                }
            }
        }
    }

    public void setSelected(View selectedChild) {
        // nothing is selected yet while mSelectedPosition is -1
        if (mSelectedPosition < 0 || selectedChild != mTabs[mSelectedPosition]) {
            for (int i = 0; i < mTabs.length; i++) {
                if (mTabs[i] != null)
                    setSelected(i, selectedChild == mTabs[i]);
            }
        }
    }

    /**
     * Only a true flag moves the pager and records the position; false just clears the tab.
     */
    public void setSelected(int position, boolean visiable) {
        mTabs[position].setSelected(visiable);
        if (visiable) {
            if (mViewPager != null) {
                mViewPager.setCurrentItem(position, true);
            }
            mSelectedPosition = position;
        }
    }

}
