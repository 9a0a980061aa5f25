// Stand-in for Google Play Services' cast CastDevice. No Cast device can be had here: the stand-in
// framework finds one device, STAND_IN, that receives and plays what it is sent without drawing.
package com.google.android.gms.cast;

public class CastDevice {

    /**
     * The one device the stand-in framework discovers.
     */
    public static final CastDevice STAND_IN = new CastDevice("stand-in-tv", "Living Room TV");

    private final String mDeviceId;
    private final String mFriendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    @Override
    public String toString() {
        return "CastDevice{" + mDeviceId + ", " + mFriendlyName + "}";
    }
}
