// Stand-in for Google Play Services' cast framework CastStateListener.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
