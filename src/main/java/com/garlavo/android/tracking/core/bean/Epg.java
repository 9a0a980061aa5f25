package com.garlavo.android.tracking.core.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One programme of an EPG list: the fields of its entry.
 */
public class Epg {

    private final Map<String, Object> mFields = new HashMap<String, Object>();

    Epg(Map<?, ?> entry) {
        for (Map.Entry<?, ?> field : entry.entrySet()) {
            mFields.put(String.valueOf(field.getKey()), field.getValue());
        }
    }

    public Map<String, ?> toMap() {
        return new HashMap<String, Object>(mFields);
    }
}
