package com.garlavo.android.account.common.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request parameters of a publish point (the stream URL of a game or a programme): id, type
 * ("game" or "video"), nt (network type, "1" wifi or "2" other) and gt (live, dvr, archive or
 * upcoming). A parameter that was never set is not sent.
 */
public class PublishPoint implements Serializable {

    private static final long serialVersionUID = 2893311627473450716L;

    private static final String S_KEY_ID = "id";
    private static final String S_KEY_TYPE = "type";
    private static final String S_KEY_NT = "nt";
    private static final String S_KEY_GT = "gt";

    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public String getId() {
        return mParams.get(S_KEY_ID);
    }

    public void setId(String id) {
        mParams.put(S_KEY_ID, id);
    }

    public String getType() {
        return mParams.get(S_KEY_TYPE);
    }

    public void setType(String type) {
        mParams.put(S_KEY_TYPE, type);
    }

    public void setNt(String nt) {
        mParams.put(S_KEY_NT, nt);
    }

    public void setGt(String gt) {
        mParams.put(S_KEY_GT, gt);
    }

    /**
     * A copy of the parameters in the order they were set, which callers may add to.
     */
    public Map<String, String> getDefaultParams() {
        return new LinkedHashMap<String, String>(mParams);
    }
}
