package com.garlavo.android.account.enctypt.bean;

import java.io.Serializable;

/**
 * Immutable settings for EnctyptUrlTask. The hashing secret is secretKeyPrefix followed by num1,
 * and enable false skips encryption entirely. The serialVersionUID must stay fixed for stored
 * instances to deserialize.
 */
public class EnctyptConfig implements Serializable {
    private static final long serialVersionUID = -162699911350703162L;
    private final boolean mEnable;
    private final String mSecretKeyPrefix, mSlocUrl, mNum1;

    /**
     * The default value of this entity is enabled in general case.
     * The default secret key prefix is used.
     * @param slocUrl
     * @param num1
     */
    public EnctyptConfig(String slocUrl, String num1){
        // This constructor always uses the built-in prefix below, so only slocUrl and num1 vary.
        mEnable = true;
        mSecretKeyPrefix = "YOUR_SECRET_KEY_PREFIX";
        mSlocUrl = slocUrl;
        mNum1 = num1;
    }
    
    /**
     * Constructor
     *
     * @param enable
     * @param secretKeyPrefix
     * @param sLOCUrl
     * @param num1
     */
    public EnctyptConfig(boolean enable, String secretKeyPrefix, String sLOCUrl, String num1) {
        mEnable = enable;
        mSecretKeyPrefix = secretKeyPrefix;
        mSlocUrl = sLOCUrl;
        mNum1 = num1;
    }

    public String getSecretKeyPrefix() {
        return mSecretKeyPrefix;
    }

    public String getSlocUrl() {
        return mSlocUrl;
    }
    public String getNum1() {
        return mNum1;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
