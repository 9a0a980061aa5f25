/*
 * Stand-in for the longevitysoft android-xml-plist library (not served on the registries): a small
 * replacement of the domain classes the player reads.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A property list array.
 */
public class Array extends PListObject implements Iterable<PListObject> {

    private final List<PListObject> mItems = new ArrayList<PListObject>();

    public boolean add(PListObject item) {
        return mItems.add(item);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public Iterator<PListObject> iterator() {
        return mItems.iterator();
    }
}
