/*
 * Pull-to-refresh list that replaces the library's pull, release and refreshing labels with app
 * strings, using separate texts for pulling down from the start and pulling up from the end. The
 * labels are set while each loading layout is created, so every header or footer the base class
 * builds gets them.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.garlavo.ahl.R;

public class AHLPullToRefreshListView extends PullToRefreshListView {

	public AHLPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AHLPullToRefreshListView(Context context, Mode mode,
			AnimationStyle style) {
		super(context, mode, style);
	}

	public AHLPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	public AHLPullToRefreshListView(Context context) {
		super(context);

	}

	/**
	 * Lets the base class build the layout, then overwrites its labels before returning it.
	 */
	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode,
			TypedArray attrs) {
		LoadingLayout outLayout = super.createLoadingLayout(context, mode,
				attrs);
		initPullRefreshLabels(outLayout, mode);
		return outLayout;
	}

	/**
	 * A null layout or mode does nothing; modes other than the two pull directions keep the
	 * library's labels.
	 */
	public void initPullRefreshLabels(LoadingLayout outLayout, Mode mode) {
		if (outLayout == null || mode == null) {
			return;
		}
		switch (mode) {
		case PULL_FROM_START:
			outLayout.setPullLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESH));
			outLayout.setReleaseLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_RELEASE));
			outLayout.setRefreshingLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESHING));
			break;
		case PULL_FROM_END:
			outLayout.setPullLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESH));
			outLayout.setReleaseLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_UP_RELEASE));
			outLayout.setRefreshingLabel(getContext().getString(
					R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESHING));
			break;
		default:
			break;
		}
	}

}
