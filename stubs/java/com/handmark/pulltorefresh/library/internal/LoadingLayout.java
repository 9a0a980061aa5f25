// Replacement for the pull-to-refresh library (com.handmark.pulltorefresh, not served here):
// the indicator shown at the start or end of a pull, with a drawable and a label for each state.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Orientation;

/**
 * Its size along the pull is set by the pulling view (0 when hidden); the content is centred and
 * clipped to that size.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final Orientation mOrientation;
    private final ImageView mImage;
    private final TextView mLabel;
    /**
     * The labels start as fixed English text, whereas the library takes them from its string
     * resources, so there they follow the device language.
     */
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private int mVisibleSize;

    /**
     * The library's LoadingLayout is abstract and takes a mode, an orientation and attributes;
     * this one is concrete and takes the orientation only.
     */
    public LoadingLayout(Context context, Orientation orientation) {
        super(context);
        mOrientation = orientation;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(orientation == Orientation.VERTICAL
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        mImage = new ImageView(context);
        mImage.setVisibility(View.GONE);
        content.addView(mImage);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setPadding(padding, 0, padding, 0);
        content.addView(mLabel);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        pullToRefresh();
        setVisibility(View.GONE);
    }

    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        mLabel.setText(pullLabel);
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
        mImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    /** Shows the pulled part: 0 hides the layout. */
    public void setVisibleSize(int size) {
        setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        if (size != mVisibleSize) {
            mVisibleSize = size;
            requestLayout();
        }
    }

    public void pullToRefresh() {
        mImage.clearAnimation();
        mLabel.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    public void refreshing() {
        mLabel.setText(mRefreshingLabel);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mImage.startAnimation(rotate);
    }

    public void reset() {
        setVisibleSize(0);
        pullToRefresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mOrientation == Orientation.VERTICAL) {
            super.onMeasure(widthMeasureSpec, unspecified);
            setMeasuredDimension(getMeasuredWidth(), mVisibleSize);
        } else {
            super.onMeasure(unspecified, heightMeasureSpec);
            setMeasuredDimension(mVisibleSize, getMeasuredHeight());
        }
    }
}
