// Replacement for the pull-to-refresh library (com.handmark.pulltorefresh, not served here):
// a view wrapping a scrollable view that can be pulled past its start (refresh) or its end (more).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Subclasses make the wrapped view and tell when it sits at its start or end. A pull from there
 * shows the start (header) or end (footer) loading layout; released past its size, the view is
 * refreshing and the listener is told, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed. */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, which this stub lacks, so
         * every Mode here allows at least one pull.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** How the loading drawable moves while refreshing. */
    public enum AnimationStyle {
        /**
         * The library also offers FLIP; this stub has ROTATE only.
         */
        ROTATE
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** The pulled distance is this many times the finger's travel. */
    private static final float FRICTION = 2.0f;

    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private final int mTouchSlop;
    private final int mRefreshSize;
    private boolean mIsBeingDragged;
    private boolean mPullingFromStart;
    private float mInitialMotion;
    private float mInitialOther;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshSize = (int) (56 * getResources().getDisplayMetrics().density);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, (AttributeSet) null);
        mMode = mode;
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        // animStyle is ignored, so each loading layout is the same plain one, whereas the library
        // uses it to choose a rotating or a flipping layout.
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs) {
        Orientation orientation = getPullToRefreshScrollDirection();
        setOrientation(orientation == Orientation.VERTICAL ? VERTICAL : HORIZONTAL);
        mRefreshableView = createRefreshableView(context, attrs);
        // Made from the same attributes, it would carry this view's id too.
        if (mRefreshableView.getId() == getId()) {
            mRefreshableView.setId(NO_ID);
        }
        LayoutParams lp = orientation == Orientation.VERTICAL
                ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        addView(mRefreshableView, -1, lp);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, null);
        addLoadingLayouts(mHeaderLayout, mFooterLayout);
    }

    /**
     * Puts the loading layouts before and after the wrapped view. A subclass may put them inside
     * it instead.
     */
    protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
        boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
        addView(header, 0, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(footer, -1, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    protected abstract boolean isReadyForPullStart();

    /** attrs is unused here and may be null. */
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // mode is ignored as well, so the header and footer are built alike, whereas the library
        // passes it on to lay out and label the start and end layouts differently.
        return new LoadingLayout(context, getPullToRefreshScrollDirection());
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** The loading layouts at the start and/or the end, as one. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        // This proxy forwards the loading drawable only; the library's proxy also passes on the
        // pull, release, refreshing and last-updated labels and the typeface.
        return new ILoadingLayout() {
            @Override
            public void setLoadingDrawable(Drawable drawable) {
                if (includeStart) {
                    mHeaderLayout.setLoadingDrawable(drawable);
                }
                if (includeEnd) {
                    mFooterLayout.setLoadingDrawable(drawable);
                }
            }
        };
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    /** Ends a refresh: the loading layouts are hidden again. */
    public final void onRefreshComplete() {
        // This runs in any state and hides the layouts at once, whereas the library acts only
        // while refreshing and scrolls back smoothly.
        mIsBeingDragged = false;
        mState = State.RESET;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private float motion(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getY() : event.getX();
    }

    private float other(MotionEvent event) {
        return getPullToRefreshScrollDirection() == Orientation.VERTICAL ? event.getX() : event.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == State.REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotion = motion(event);
                mInitialOther = other(event);
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float diff = motion(event) - mInitialMotion;
                    float otherDiff = Math.abs(other(event) - mInitialOther);
                    if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > otherDiff) {
                        if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                            mIsBeingDragged = true;
                            mPullingFromStart = true;
                        } else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            mIsBeingDragged = true;
                            mPullingFromStart = false;
                        }
                        if (mIsBeingDragged) {
                            mInitialMotion = motion(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float diff = motion(event) - mInitialMotion;
                int size = Math.max(0, Math.round((mPullingFromStart ? diff : -diff) / FRICTION));
                LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
                layout.setVisibleSize(size);
                if (size >= mRefreshSize && mState != State.RELEASE_TO_REFRESH) {
                    mState = State.RELEASE_TO_REFRESH;
                    layout.releaseToRefresh();
                } else if (size < mRefreshSize && mState != State.PULL_TO_REFRESH) {
                    mState = State.PULL_TO_REFRESH;
                    layout.pullToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mState == State.RELEASE_TO_REFRESH) {
                    setRefreshing(mPullingFromStart);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void setRefreshing(boolean fromStart) {
        mState = State.REFRESHING;
        LoadingLayout layout = fromStart ? mHeaderLayout : mFooterLayout;
        layout.setVisibleSize(mRefreshSize);
        layout.refreshing();
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
