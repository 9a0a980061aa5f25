// Stand-in for Google Play Services' cast framework Session: a connection to a device.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private boolean mConnected;

    public boolean isConnected() {
        return mConnected;
    }

    void setConnected(boolean connected) {
        mConnected = connected;
    }
}
