package com.garlavo.media.control;

import java.util.Date;

/**
 * What is known of a stored offline licence.
 */
public class LicenseDetails {

    public final Date expiry;

    public boolean active;

    public byte[] keySetId;

    public Long playTime;

    public LicenseDetails(Date expiry) {
        this.expiry = expiry;
    }
}
