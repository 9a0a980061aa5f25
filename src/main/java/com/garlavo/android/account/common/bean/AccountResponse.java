package com.garlavo.android.account.common.bean;

import java.util.HashMap;

/**
 * An account server answer: its result code and the entries of its data element.
 */
public class AccountResponse {

    private final String code;
    private final HashMap<String, String> dataMap;

    public AccountResponse(String code, HashMap<String, String> dataMap) {
        this.code = code;
        this.dataMap = dataMap;
    }

    public String getCode() {
        return code;
    }

    /**
     * Never null; empty when the answer has no data element.
     */
    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
