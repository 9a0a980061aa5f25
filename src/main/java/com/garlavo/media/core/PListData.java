/*
 * Holds the PList tree that PListUtil.parse builds, handing it back unchanged from getpList.
 */
package com.garlavo.media.core;

import com.longevitysoft.android.xml.plist.domain.PList;

/**
 * A parsed property list.
 */
public class PListData {

    private final PList mPList;

    public PListData(PList pList) {
        mPList = pList;
    }

    public PList getpList() {
        return mPList;
    }
}
