/*
 * A ViewPager that, while mPageScrollable is set, lets a nested ViewPager alone decide whether a
 * drag belongs to it.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class NLViewPager extends ViewPager {

	private boolean mPageScrollable = true;

	public NLViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * For a child ViewPager, only its ability to scroll opposite to dx counts; other views get the
	 * default check.
	 */
	@Override protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return (mPageScrollable && v != this && v instanceof ViewPager) ? ViewCompat
				.canScrollHorizontally(v, -dx) : super.canScroll(v, checkV, dx, x, y);
	}
}
