// Stand-in for Google Play Services (play-services-basement api.PendingResult): the result of a
// request that is handed to its callback on the main thread, after the caller has returned, as
// the real services answer.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private static Handler sMainHandler;

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * A null callback drops the result.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) {
            return;
        }
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
