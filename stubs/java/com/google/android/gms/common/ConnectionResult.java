// Stand-in for Google Play Services (play-services-basement ConnectionResult): the result codes
// of a Play Services availability check, as the cast code switches on them.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int INVALID_ACCOUNT = 5;
    public static final int NETWORK_ERROR = 7;
    public static final int SERVICE_INVALID = 9;
}
