// Stand-in for Google Play Services (play-services-basement api.Result): the outcome of a call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
