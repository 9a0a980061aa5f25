package com.garlavo.android.account.enctypt.bean;

import java.io.Serializable;

/**
 * Bean for the CDN tracking configuration.
 */
public class CdnTrackerConfig implements Serializable {
    private static final long serialVersionUID = 7618000524797203730L;
    private final boolean mEnable;
    private final String mTrackingId, mTrackingDeviceId;

    /**
     * The default value for this configuration is enabled.
     * @param trackingId
     * @param trackingDeviceId
     */
    public CdnTrackerConfig(String trackingId, String trackingDeviceId) {
        mEnable = true;
        mTrackingId = trackingId;
        mTrackingDeviceId = trackingDeviceId;
    }

    /**
     * Constructor
     *
     * @param enable
     * @param trackingId
     * @param trackingDeviceId
     */
    public CdnTrackerConfig(boolean enable, String trackingId, String trackingDeviceId) {
        // When enable is false, ValidateStreamUrlManager adds no tracking parameters at all.
        mEnable = enable;
        mTrackingId = trackingId;
        mTrackingDeviceId = trackingDeviceId;
    }

    public boolean isEnable(){
        return mEnable;
    }

    /**
     * @return the trackingId
     */
    public String getTrackingId() {
        return mTrackingId;
    }

    /**
     * @return the trackingDeviceId
     */
    public String getTrackingDeviceId() {
        return mTrackingDeviceId;
    }


}
