/*
 * Stand-in for the longevitysoft android-xml-plist library (not served on the registries): a small
 * replacement of the domain classes the player reads.
 */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A whole property list document.
 */
public class PList {

    private final PListObject mRootElement;

    public PList(PListObject rootElement) {
        mRootElement = rootElement;
    }

    public PListObject getRootElement() {
        return mRootElement;
    }
}
