package com.garlavo.android.theme.skin.widget;

import android.content.res.ColorStateList;

/**
 * A color state list built from a skin's selector XML (see ColorStateListUtil).
 */
public class NLColorStateList extends ColorStateList {

    public NLColorStateList(int[][] states, int[] colors) {
        super(states, colors);
    }
}
