// Replacement for mediarouter-v7's MediaRouteButton (not served here): the cast button. It draws
// its remote indicator (activated while a route is selected) and a tap opens the route chooser,
// or the route controller while a route is selected, as fragments of its FragmentActivity.
package android.support.v7.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    private static final String CHOOSER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_FRAGMENT_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private final MediaRouter mRouter;
    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoute();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoute();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            refreshRoute();
        }
    };

    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private Drawable mRemoteIndicator;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRouter = MediaRouter.getInstance(context);
        setClickable(true);
        setContentDescription("Cast");
        refreshRoute();
    }

    /**
     * A null factory falls back to the default here, unlike mediarouter, which throws
     * IllegalArgumentException.
     */
    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory == null ? MediaRouteDialogFactory.getDefault() : factory;
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setCallback(null);
        }
        mRemoteIndicator = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        requestLayout();
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    /**
     * The chooser while no route is selected, the controller while one is.
     */
    public boolean showDialog() {
        FragmentActivity activity = getActivity();
        // If no FragmentActivity is behind the context, this stub returns false, unlike
        // mediarouter, which throws IllegalStateException.
        if (activity == null) {
            return false;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Here a null selected route means none is selected. In mediarouter the selected route is
        // never null, and the chooser opens while the default route is selected.
        if (mRouter.getSelectedRoute() == null) {
            if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) == null) {
                mDialogFactory.onCreateChooserDialogFragment().show(fm, CHOOSER_FRAGMENT_TAG);
            }
        } else if (fm.findFragmentByTag(CONTROLLER_FRAGMENT_TAG) == null) {
            mDialogFactory.onCreateControllerDialogFragment().show(fm, CONTROLLER_FRAGMENT_TAG);
        }
        return true;
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void refreshRoute() {
        setActivated(mRouter.getSelectedRoute() != null);
        setEnabled(!mRouter.getRoutes().isEmpty());
        refreshDrawableState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRouter.addCallback(mCallback);
        refreshRoute();
    }

    @Override
    protected void onDetachedFromWindow() {
        mRouter.removeCallback(mCallback);
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mRemoteIndicator != null) {
            mRemoteIndicator.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mRemoteIndicator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This stub ignores attrs and fixes the minimum at 48dp per side, unlike mediarouter,
        // which reads its minimum size and indicator from the button's style.
        int min = (int) (48 * getResources().getDisplayMetrics().density);
        int width = Math.max(min, mRemoteIndicator == null ? 0 : mRemoteIndicator.getIntrinsicWidth());
        int height = Math.max(min, mRemoteIndicator == null ? 0 : mRemoteIndicator.getIntrinsicHeight());
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRemoteIndicator != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            // at its own size, centred, as far as the button holds it
            int w = Math.min(right - left, mRemoteIndicator.getIntrinsicWidth());
            int h = Math.min(bottom - top, mRemoteIndicator.getIntrinsicHeight());
            int cx = (left + right) / 2;
            int cy = (top + bottom) / 2;
            mRemoteIndicator.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            mRemoteIndicator.draw(canvas);
        }
    }
}
