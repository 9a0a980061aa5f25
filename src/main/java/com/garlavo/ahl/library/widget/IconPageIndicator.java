/*
 * Shows one icon per pager page and keeps the icon of the current page selected. setViewPager
 * binds the pager, makes this view its page listener and observes its adapter, then
 * notifyDataSetChanged builds the icons. Because notifyDataSetChanged and setCurrentItem use the
 * bound pager, setViewPager has to be called first. Pager callbacks select the matching icon and
 * are passed on to the listener set here.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icons, one per page of the bound pager, taken from its IconPagerAdapter. The icon of
 * the current page is selected, so a state-list icon shows which page is on screen.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {

	private ViewPager mViewPager;
	/**
	 * Gets every pager callback passed on, since binding replaces the pager's own listener with
	 * this view.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private PagerAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	@Override public void setViewPager(ViewPager view) {
		PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener already set on the pager; others register through this view's
		// setOnPageChangeListener instead.
		view.setOnPageChangeListener(this);
		// The icons follow the adapter, which callers refill after binding.
		if (mAdapter != adapter) {
			// The old adapter is released so its changes no longer rebuild the icons.
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mObserver);
			}
			mAdapter = adapter;
			adapter.registerDataSetObserver(mObserver);
		}
		notifyDataSetChanged();
	}

	@Override public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		selectIcon(item);
	}

	private void selectIcon(int item) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// An item outside 0 to count-1 leaves no icon selected.
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds the icons from the adapter, which must be an IconPagerAdapter.
	 */
	@Override public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// An adapter that is not an IconPagerAdapter leaves the row empty, and only selection
		// runs.
		if (adapter instanceof IconPagerAdapter) {
			IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
			int count = iconAdapter.getCount();
			// A margin of 4 dp converted to pixels: on a screen with density 2 this is 8 px on
			// each side.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < count; i++) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(iconAdapter.getIconResId(i));
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, margin, margin, margin);
				addView(icon, lp);
			}
		}
		selectIcon(mViewPager.getCurrentItem());
		requestLayout();
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override public void onPageSelected(int position) {
		// The icon is selected first, then the listener hears of the change.
		selectIcon(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
