/*
 * Lays out and scrolls the adapter's items sideways by rebuilding the children on every layout
 * pass. Scrolling, flings and data changes only move mFirstLeft or reset the state and then
 * request a layout. onLayout detaches every child into mRecycled, recomputes mFirstPosition and
 * mFirstLeft by measuring items, then fill() attaches views from left to right until the width is
 * covered. obtainView takes a convert view from the pool, and measureItem hands views back to it,
 * so measuring and filling share the same views. Taps are mapped back to adapter positions through
 * the child order.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's items out from left to right and scrolls sideways. Only the
 * visible items are attached; items that scroll out are kept for reuse as convert views. At the
 * end of the list the last item's right edge sits at the list's right edge.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the first attached child. */
	private int mFirstPosition;
	/** Left edge of the first attached child, zero or less. */
	private int mFirstLeft;
	/**
	 * Pool of detached views used as convert views: obtainView takes from the head, while onLayout
	 * and measureItem add to the tail.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	/**
	 * The scroller's x at the previous fling frame, so each frame scrolls only by the difference.
	 */
	private int mLastFlingX;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override public void onChanged() {
			// A relayout fetches every visible view from the adapter again, so the scroll position
			// is kept and the content is refreshed.
			requestLayout();
			invalidate();
		}

		@Override public void onInvalidated() {
			// Invalidated data returns to the first item, and the pooled views are dropped with
			// the children.
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override public boolean onDown(MotionEvent e) {
				// A touch stops a running fling. Returning true lets the detector keep tracking
				// the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a finger moving 10 px left
				// gives 10 and shifts the items 10 px left.
				scrollByPixels((int) distanceX);
				return true;
			}

			@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// The velocity is negated so that a positive x means scrolling the items left, as
				// with onScroll. The bounds are open, because onLayout keeps the list inside its
				// ends.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are attached in adapter order starting at mFirstPosition, so
						// child index i is that position plus i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	private final Runnable mFlingRunnable = new Runnable() {
		@Override public void run() {
			// computeScrollOffset returns false once the fling has ended, which stops the
			// reposting.
			if (mScroller.computeScrollOffset()) {
				int x = mScroller.getCurrX();
				scrollByPixels(x - mLastFlingX);
				mLastFlingX = x;
				post(this);
			}
		}
	};

	@Override public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	@Override public View getSelectedView() {
		return null;
	}

	@Override public void setSelection(int position) {
	}

	@Override public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override public int getLastVisiblePosition() {
		// With no children this gives mFirstPosition minus one.
		return mFirstPosition + getChildCount() - 1;
	}

	private void reset() {
		mFirstPosition = 0;
		mFirstLeft = 0;
		mRecycled.clear();
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	private void scrollByPixels(int dx) {
		if (dx != 0) {
			// A positive dx moves the items left. The layout pass then turns the new offset into a
			// first position.
			mFirstLeft -= dx;
			requestLayout();
		}
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first; the detector sees every event, even ones a child consumed,
		// so drags over clickable items still scroll.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev) || handled;
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every pass rebuilds from scratch: all current children go to the pool and are reattached
		// through fill.
		super.onLayout(changed, left, top, right, bottom);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mFirstPosition = 0;
			mFirstLeft = 0;
			return;
		}
		// Keeps the first position in range after the data has shrunk.
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
		}
		int width = right - left;
		// Skip items that scrolled out on the left, and bring in items scrolled in on the left.
		while (mFirstPosition < count - 1) {
			// An item whose right edge is at or left of 0 is hidden, so it is skipped. The loop
			// stops at the last item, so at least one item stays. With mFirstLeft -130 and widths
			// 100, 80: -130+100 = -30 skips item 0, giving -30; then -30+80 = 50 stops at item 1.
			int itemWidth = measureItem(mFirstPosition);
			if (mFirstLeft + itemWidth > 0) {
				break;
			}
			mFirstLeft += itemWidth;
			mFirstPosition++;
		}
		// After a scroll to the right there is a gap at the left, so earlier items are brought
		// back. With mFirstLeft 40 and a width of 100 for the previous item, that item becomes
		// first at -60.
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			mFirstLeft -= measureItem(mFirstPosition);
		}
		// At the first item there is nothing further left, so the list cannot be pulled past its
		// start.
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			mFirstLeft = 0;
		}
		int x = fill(mFirstLeft, count, width);
		// Past the end: shift right so that the last item ends at the right edge.
		if (x < width && getLastVisiblePosition() == count - 1
				&& (mFirstPosition > 0 || mFirstLeft < 0)) {
			// With width 480 and a fill ending at x 400, the shift is 80. Items move right by 80,
			// and earlier items fill any gap this opens at the left. The condition leaves a list
			// whose items all fit aligned to the left.
			int shift = width - x;
			mFirstLeft += shift;
			while (mFirstLeft > 0 && mFirstPosition > 0) {
				mFirstPosition--;
				mFirstLeft -= measureItem(mFirstPosition);
			}
			if (mFirstPosition == 0 && mFirstLeft > 0) {
				mFirstLeft = 0;
			}
			// The first pass's children are discarded and the list is refilled from the corrected
			// offset.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				mRecycled.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			fill(mFirstLeft, count, width);
		}
	}

	/** Adds the items from mFirstPosition on until the width is filled; returns the right edge. */
	private int fill(int x, int count, int width) {
		// The height inside the padding; a taller child is cut to it.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The loop stops once x reaches the width, so the last child may extend past the right
		// edge.
		for (int position = mFirstPosition; position < count && x < width; position++) {
			View child = obtainView(position);
			// Attaching in layout does not request another layout, which would otherwise start the
			// pass again.
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + Math.min(height, child.getMeasuredHeight()));
			x += child.getMeasuredWidth();
		}
		return x;
	}

	/**
	 * Gets and measures a view only to read its width, then returns it to the pool so the next
	 * obtainView reuses it.
	 */
	private int measureItem(int position) {
		View child = obtainView(position);
		int width = child.getMeasuredWidth();
		mRecycled.add(child);
		return width;
	}

	private View obtainView(int position) {
		// With an empty pool this is null, and the adapter must create a view.
		View convertView = mRecycled.poll();
		View child = mAdapter.getView(position, convertView, this);
		// If the adapter ignored the convert view, the unused view goes back to the pool.
		if (child != convertView && convertView != null) {
			mRecycled.add(convertView);
		}
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// The default lets an item take its own width and fill the list's height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A fixed height is exact, MATCH_PARENT is exactly the inner height, and WRAP_CONTENT is
		// at most the inner height. Math.max avoids a negative size before the list has a height.
		int heightSpec = params.height >= 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Math.max(height, 0), params.height == LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		// Without a fixed width the item is measured unconstrained, so it takes its natural width.
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
		return child;
	}
}
