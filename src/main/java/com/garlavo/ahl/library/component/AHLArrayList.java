/*
 * ArrayList whose add(E) skips nulls and elements already present by equals, returning false
 * instead of adding them.
 */
package com.garlavo.ahl.library.component;

import java.util.ArrayList;

public class AHLArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 9047336676154104365L;

    public AHLArrayList() {

    }

    @Override
    public boolean add(E object) {

        return (object != null && !contains(object)) && super.add(object);
    }

}
