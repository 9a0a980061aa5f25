package com.garlavo.media.control.compat;

import android.os.Build;
import android.view.SurfaceHolder;

/**
 * Surface types only matter before API 11; later platforms set them on their own.
 */
public class SurfaceCompat {

    public static boolean isNeedSurfaceType() {
        return Build.VERSION.SDK_INT < 11;
    }

    @SuppressWarnings("deprecation")
    public static void setSurfaceType(SurfaceHolder holder, int type) {
        holder.setType(type);
    }
}
