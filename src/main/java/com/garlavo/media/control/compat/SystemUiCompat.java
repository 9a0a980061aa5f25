/*
 * Wraps the View calls for system-UI visibility and fits-system-windows behind an implementation
 * chosen once at class load by SDK level, so on older devices callers get fixed defaults instead
 * of calls that do not exist there. Every public static forwarder delegates to the shared IMPL
 * instance. The flag bits are declared here as int literals and combined into show and hide masks,
 * which callers can pass to setSystemUiVisibility and test with isSystemUIShown.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class SystemUiCompat
{
    /**
     * These literals carry the same bit values as the View constants of the same names;
     * SuppressLint quiets the lint check about newer-API constants, and as compile-time constants
     * they are copied into calling code on any API level.
     */
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_VISIBLE = 0x00000000;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LOW_PROFILE = 0x00000001;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

    /**
     * Precomputed masks: SHOW is 0 and HIDE is 0x1000 (immersive sticky only), while the
     * full-screen pair below works out to 0x600 and 0x1606. These initializers use only the
     * literal flags, so they do not depend on IMPL, which is set later in class initialization.
     */
    public static final int SYSTEM_UI_SHOW = generateShowFlags(false);
    public static final int SYSTEM_UI_HIDE = generateHideFlags(false);

    public static final int SYSTEM_UI_SHOW_FULL_SCREEN = generateShowFlags(true);
    public static final int SYSTEM_UI_HIDE_FULL_SCREEN = generateHideFlags(true);

    private SystemUiCompat()
    {
    }

    /**
     * Per-SDK strategy for the View calls; both implementations here treat a null view as a no-op
     * or a default result.
     */
    static interface SystemUiCompatImpl
    {
        boolean isSystemUiSupported();

        int getSystemUiVisibility(View view);

        void setFitsSystemWindows(View view, boolean fitSystemWindows);

        boolean getFitsSystemWindows(View view);

        void setSystemUiVisibility(View view, int visibility);

        void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat l);
    }

    /**
     * Fallback below Jelly Bean: it reports no support, returns 0 or false, and ignores setters
     * and listeners.
     */
    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl
    {

        @Override
        public boolean isSystemUiSupported() {
            return false;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            return 0;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        }

        @Override
        public boolean getFitsSystemWindows(View view) {
            return false;
        }

        @Override
        public void setSystemUiVisibility(View view, int visibility) {

        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat l) {

        }
    }

    /**
     * Used on Jelly Bean and later; passes straight through to View, where a null view yields 0 or
     * false and setters do nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class JBSystemUiCompatImpl implements SystemUiCompatImpl
    {

        @Override
        public boolean isSystemUiSupported() {
            return true;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            return view != null ? view.getSystemUiVisibility() : 0;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitSystemWindows) {
            if (view != null) view.setFitsSystemWindows(fitSystemWindows);
        }

        @Override
        public boolean getFitsSystemWindows(View view) {
            return view != null ? view.getFitsSystemWindows() : false;
        }

        @Override
        public void setSystemUiVisibility(View view, int visibility) {
            if (view != null) view.setSystemUiVisibility(visibility);
        }

        /**
         * Wraps the compat listener in a View listener. A null listener still installs a wrapper
         * that does nothing, which replaces whatever listener the view had.
         */
        @Override
        public void setOnSystemUiVisibilityChangeListener(View view,
                                                          final OnSystemUiVisibilityChangeListenerCompat listener)
        {
            if (view != null) {
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (listener != null) listener.onSystemUiVisibilityChange(visibility);
                    }
                });
            }
        }
    }

    /**
     * Chosen once in the static block below and shared by every static forwarder; SDK 16 (Jelly
     * Bean) and above get the real implementation.
     */
    static SystemUiCompatImpl IMPL;
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            IMPL = new JBSystemUiCompatImpl();
        } else {
            IMPL = new BaseSystemUiCompatImpl();
        }
    }

    public static boolean isSystemUiSupported()
    {
        return IMPL.isSystemUiSupported();
    }

    public static int getSystemUiVisibility(View view) {
        return IMPL.getSystemUiVisibility(view);
    }

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        IMPL.setFitsSystemWindows(view, fitSystemWindows);
    }

    public static boolean getFitsSystemWindows(View view) {
        return IMPL.getFitsSystemWindows(view);
    }

    public static void setSystemUiVisibility(View view, int visibility) {
        IMPL.setSystemUiVisibility(view, visibility);
    }

    public static void setOnSystemUiVisibilityChangeListener(View view,
                                                             OnSystemUiVisibilityChangeListenerCompat listener)
    {
        IMPL.setOnSystemUiVisibilityChangeListener(view, listener);
    }

    /**
     * True when none of the fullscreen, hide-navigation or low-profile bits is set; layout and
     * immersive bits are ignored. Example: 0x600 gives true, 0x1606 gives false.
     */
    public static boolean isSystemUIShown(int value)
    {
        return (value & (SYSTEM_UI_FLAG_FULLSCREEN |
                SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                SYSTEM_UI_FLAG_LOW_PROFILE)) == 0;
    }

    /**
     * The single-argument forms tie navigation hiding to the fullscreen choice.
     */
    public static int generateShowFlags(boolean fullscreen)
    {
        return generateShowFlags(fullscreen, fullscreen);
    }

    /**
     * Show masks set only layout bits, so content stays laid out as if the bars were hidden while
     * they are shown; with both true the result is 0x400 | 0x200 = 0x600.
     */
    public static int generateShowFlags(boolean fullscreen, boolean navigationHidden)
    {
        int flags = 0;
        if (fullscreen) {
            flags |= (SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (navigationHidden) {
            flags |= (SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        return flags;
    }

    public static int generateHideFlags(boolean fullscreen)
    {
        return generateHideFlags(fullscreen, fullscreen);
    }

    /**
     * Hide masks always include immersive sticky and pair each hide bit with its layout bit, so
     * moving between the show and hide masks for the same arguments leaves the layout bits
     * unchanged. Both true: 0x1000 | 0x4 | 0x400 | 0x2 | 0x200 = 0x1606.
     */
    public static int generateHideFlags(boolean fullscreen, boolean navigationHidden)
    {
        int flags = SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (fullscreen) {
            flags |= (SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (navigationHidden) {
            flags |= (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        return flags;
    }

    public interface OnSystemUiVisibilityChangeListenerCompat
    {
        public void onSystemUiVisibilityChange(int visibility);
    }
}
