/*
 * ViewPager whose touch handling can be switched off for every instance at once through a static
 * full-screen flag, and which lets a nested ViewPager scroll before paging itself.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AHLViewPage extends ViewPager {

	private static boolean mIsFullScreen;

	public static void setIsFullScreen(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
	}

	private boolean mPageScrollable;

	public AHLViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPageScrollable = true;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// For a nested ViewPager child, asks whether it can scroll by -dx, matching ViewPager's
		// sign convention, so the inner pager takes the swipe first.
		return mPageScrollable && v != this && v instanceof ViewPager
				? ViewCompat.canScrollHorizontally(v, -dx)
				: super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// While full screen, touches are neither intercepted nor handled.
		return mIsFullScreen ? false : super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return mIsFullScreen ? false : super.onTouchEvent(arg0);
	}

}
