package com.garlavo.android.account.common.bean;

import java.util.HashMap;

/**
 * The account library config: the text children of the lib config's root (locServer_Secure,
 * locServer, sessionPollInterval ...), keyed by element name.
 */
public class AccountConfig {

    private HashMap<String, String> params;

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
