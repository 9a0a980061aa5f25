package com.garlavo.media.control.impl;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints drawables with a colour state list.
 */
public class TintHelper {

    public static final int[] DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};

    public static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};

    public static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Returns a tinted copy; the drawable's other users keep their colours. Null stays null.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            return null;
        }
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
