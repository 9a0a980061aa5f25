/*
 * Holds report values in one HashMap: put overwrites a key, and getMaps returns the map itself,
 * not a copy.
 */
package com.garlavo.media.qos.bean.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Named report values, keyed by CONST.Key names.
 */
public class QosMaps {

    private final HashMap<String, String> mMaps = new HashMap<String, String>();

    public void put(String key, String value) {
        mMaps.put(key, value);
    }

    public Map<String, String> getMaps() {
        return mMaps;
    }
}
