// Stand-in for Google Play Services (play-services-basement api.Status): a status code, 0 or
// less being success, with an optional message.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;

    private final int mCode;
    private final String mMessage;

    public Status(int code) {
        this(code, null);
    }

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mCode <= SUCCESS;
    }

    public String getStatusMessage() {
        return mMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{code=" + mCode + ", message=" + mMessage + "}";
    }
}
