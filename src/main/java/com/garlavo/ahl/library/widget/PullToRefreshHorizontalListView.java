/*
 * Adapts the pull-to-refresh base to a HorizontalListView that can only be pulled from its end.
 * isReadyForPullStart always returns false. isReadyForPullEnd needs the last adapter item to be
 * visible, with its right edge exactly at the list's width. Every constructor puts the
 * comp_loading drawable on the start and end loading layouts and on the footer layout. Touch
 * dispatch asks the parent not to intercept, so drags stay with this view.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garlavo.ahl.R;
import com.garlavo.android.common.application.Log;

public class PullToRefreshHorizontalListView extends PullToRefreshBase<HorizontalListView> {
	public PullToRefreshHorizontalListView(Context context) {
		super(context);
		initLoadingDrawable();
	}

	public PullToRefreshHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadingDrawable();
	}

	public PullToRefreshHorizontalListView(Context context, Mode mode) {
		super(context, mode);
		initLoadingDrawable();
	}

	public PullToRefreshHorizontalListView(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context, mode, animStyle);
		initLoadingDrawable();
	}

	@Override public Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override protected HorizontalListView createRefreshableView(Context context,
			AttributeSet attrs) {
		HorizontalListView listView = new HorizontalListView(context, attrs);
		return listView;
	}

	/**
	 * Example: with 10 items, lastPosition 9 and the last child's right equal to the list width,
	 * the result is true, while lastPosition 8 gives false. With no adapter the method returns
	 * true without checking any child.
	 */
	@Override protected boolean isReadyForPullEnd() {
		boolean result = true;
		// With no children this index is -1, and the child is checked for null only once an
		// adapter is known to be set.
		View childView = getRefreshableView().getChildAt(getRefreshableView().getChildCount() - 1);
		int lastPosition = getRefreshableView().getLastVisiblePosition();
		Adapter adapter = getRefreshableView().getAdapter();
		if (adapter != null) {
			if (childView == null) {
				return false;
			}
			Log.i("morgan", "right" + childView.getRight()
					+ "width" + getRefreshableView().getWidth()
					+ "position" + lastPosition
					+ "count" + adapter.getCount());
			if (lastPosition == adapter.getCount() - 1) {
				Log.i("morgan", "ready" + (childView.getRight() == getRefreshableView().getWidth()));
				// Exact equality, so a last child that ends even one pixel short of or past the
				// width is not ready.
				result = childView.getRight() == getRefreshableView().getWidth();
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override protected boolean isReadyForPullStart() {
		return false;
	}

	/**
	 * One drawable object is shared by the start, end and footer loading layouts.
	 */
	private void initLoadingDrawable() {
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.comp_loading);
		getLoadingLayoutProxy(true, true).setLoadingDrawable(drawable);
		getFooterLayout().setLoadingDrawable(drawable);
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// Requested on every event, including the first down, so an enclosing parent cannot take
		// over a drag that starts here.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
