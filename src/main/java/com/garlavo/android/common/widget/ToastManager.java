package com.garlavo.android.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread with the application context; a new toast replaces the one shown.
 */
public final class ToastManager {

    private static Context sContext;
    private static Handler sHandler;
    private static Toast sToast;

    public static void initToastManager(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void show(final String text, final int duration) {
        if (sContext == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(sContext, text, duration);
                sToast.show();
            }
        });
    }
}
