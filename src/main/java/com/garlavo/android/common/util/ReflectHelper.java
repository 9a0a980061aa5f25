package com.garlavo.android.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class ReflectHelper {

    /**
     * Creates the fragment named by its class name through its no-argument constructor, with args
     * as its arguments.
     *
     * @throws IllegalArgumentException if the class is missing or is not a Fragment.
     */
    public static Fragment createFragment(String className, Bundle args) {
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create fragment " + className, e);
        }
    }
}
