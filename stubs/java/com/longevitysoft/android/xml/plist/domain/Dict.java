/*
 * Stand-in for the longevitysoft android-xml-plist library (not served on the registries): a small
 * replacement of the domain classes the player reads.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A property list dictionary, keys in document order.
 */
public class Dict extends PListObject {

    private final Map<java.lang.String, PListObject> mConfigMap = new LinkedHashMap<java.lang.String, PListObject>();

    public Map<java.lang.String, PListObject> getConfigMap() {
        return mConfigMap;
    }

    public void putConfig(java.lang.String key, PListObject value) {
        mConfigMap.put(key, value);
    }
}
