/*
 * Switches the window around a view in and out of full screen. setFullScreen drives two steps in
 * order: applyOrientation locks the activity found from the view's context to a chosen orientation
 * and puts the earlier one back on exit, and updateSystemUi hides the system bars while full
 * screen and supported. While the bars are managed, the visibility listener and
 * onWindowFocusChanged keep mSystemUiShown in step with the system, and subclasses hear of each
 * change through the four empty hooks.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.garlavo.media.control.compat.SystemUiCompat;

/**
 * Applies full screen to the window that shows a view: hides the system bars while full screen
 * (when supported) and optionally locks the activity's orientation meanwhile.
 */
public class FullScreenManager {

    /**
     * No orientation is forced in full screen.
     */
    public static final int ORIENTATION_NONE = -100;

    private final View mView;

    private boolean mFullScreen;

    /**
     * Caller switch; the bars are managed only when this, full screen and
     * SystemUiCompat.isSystemUiSupported() all hold.
     */
    private boolean mSystemUiSupported = true;

    /**
     * Derived only by updateSystemUi; every show or hide path checks it, so nothing touches the
     * bars while it is false.
     */
    private boolean mSystemUiEnabled;

    /**
     * Starts true and is reset to true on disable, so the first hide after enabling always fires
     * onFullScreenSystemUiHidden.
     */
    private boolean mSystemUiShown = true;

    private int mFullScreenOrientation = ORIENTATION_NONE;

    /**
     * Orientation the activity requested before it was forced; null means nothing is saved and
     * nothing will be restored.
     */
    private Integer mOrientationBeforeFullScreen;

    private final SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat mVisibilityListener =
            new SystemUiCompat.OnSystemUiVisibilityChangeListenerCompat() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Reports that arrive while not enabled are dropped, including late ones after
                    // disabling.
                    if (mSystemUiEnabled) {
                        setSystemUiShownState(SystemUiCompat.isSystemUIShown(visibility));
                    }
                }
            };

    public FullScreenManager(View view) {
        mView = view;
    }

    /**
     * Empty hooks for subclasses: enabled and disabled come from updateSystemUi, shown and hidden
     * from setSystemUiShownState on a real change only.
     */
    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }

    /**
     * The system may show the bars again while the window has no focus, so they are hidden again
     * when it comes back.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Re-hides only when the bars are meant to be hidden; bars the user brought back stay
        // shown.
        if (hasWindowFocus && mSystemUiEnabled && !mSystemUiShown) {
            SystemUiCompat.setSystemUiVisibility(mView, SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        // Repeating the current value does nothing.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            applyOrientation();
            updateSystemUi();
        }
    }

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value, or ORIENTATION_NONE.
     */
    public void setFullScreenOrientation(int orientation) {
        mFullScreenOrientation = orientation;
        // Outside full screen the value waits for the next entry. Setting ORIENTATION_NONE while
        // full screen keeps the current lock until exit, when the saved orientation returns.
        if (mFullScreen) {
            applyOrientation();
        }
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        // Turning support off while full screen shows the bars again through updateSystemUi.
        if (mSystemUiSupported != supported) {
            mSystemUiSupported = supported;
            updateSystemUi();
        }
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mSystemUiEnabled;
    }

    /**
     * Shows or hides the system bars while full screen system UI is enabled.
     */
    public void setFullScreenSystemUiShown(boolean shown) {
        if (mSystemUiEnabled) {
            SystemUiCompat.setSystemUiVisibility(mView, shown
                    ? SystemUiCompat.SYSTEM_UI_SHOW_FULL_SCREEN : SystemUiCompat.SYSTEM_UI_HIDE_FULL_SCREEN);
            setSystemUiShownState(shown);
        }
    }

    private void updateSystemUi() {
        // E.g. full screen with support on but the platform check false gives false, so the bars
        // are left alone.
        final boolean enabled = mFullScreen && mSystemUiSupported && SystemUiCompat.isSystemUiSupported();
        if (mSystemUiEnabled != enabled) {
            mSystemUiEnabled = enabled;
            if (enabled) {
                // Attached before the first hide so the system's reports are followed from the
                // start.
                SystemUiCompat.setOnSystemUiVisibilityChangeListener(mView, mVisibilityListener);
                onFullScreenSystemUiEnabled();
                setFullScreenSystemUiShown(false);
            } else {
                // Detached first; the bars are then shown and the state set to shown directly,
                // without the shown hook.
                SystemUiCompat.setOnSystemUiVisibilityChangeListener(mView, null);
                SystemUiCompat.setSystemUiVisibility(mView, SystemUiCompat.SYSTEM_UI_FLAG_VISIBLE);
                mSystemUiShown = true;
                onFullScreenSystemUiDisabled();
            }
        }
    }

    private void setSystemUiShownState(boolean shown) {
        // The hooks fire only on an actual change, so a hide request and the system's report of it
        // fire once.
        if (mSystemUiShown != shown) {
            mSystemUiShown = shown;
            if (shown) {
                onFullScreenSystemUiShown();
            } else {
                onFullScreenSystemUiHidden();
            }
        }
    }

    /**
     * The activity's own orientation is put back when full screen ends.
     */
    private void applyOrientation() {
        final Activity activity = findActivity(mView.getContext());
        if (activity == null) {
            return;
        }
        if (mFullScreen && mFullScreenOrientation != ORIENTATION_NONE) {
            // Saved once per full screen period, so changing the forced orientation meanwhile does
            // not overwrite the original.
            if (mOrientationBeforeFullScreen == null) {
                mOrientationBeforeFullScreen = activity.getRequestedOrientation();
            }
            activity.setRequestedOrientation(mFullScreenOrientation);
        } else if (!mFullScreen && mOrientationBeforeFullScreen != null) {
            activity.setRequestedOrientation(mOrientationBeforeFullScreen);
            mOrientationBeforeFullScreen = null;
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the base contexts of wrappers until an Activity; any other context ends the walk
        // with null, and orientation is then left untouched.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
