// Stand-in for Google Play Services (play-services-basement api.ResultCallback).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
