/*
 * Stand-in for the longevitysoft android-xml-plist library (not served on the registries): a small
 * replacement of the domain classes the player reads.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A property list string.
 */
public class String extends PListObject {

    private final java.lang.String mValue;

    public String(java.lang.String value) {
        mValue = value;
    }

    public java.lang.String getValue() {
        return mValue;
    }
}
