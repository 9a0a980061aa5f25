/*
 * Base class for app-level custom data objects. The constructor rejects any subclass that is
 * neither Parcelable nor Serializable, and getCurrentInstance returns whatever object
 * BaseApplication last stored.
 */
package com.garlavo.android.framework.application;

import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

/**
 * This class is the base class of all Application
 * level custom data carrier.
 */
public class BaseCustomData {

    public BaseCustomData() {
        checkInstance();
    }

    final boolean isSerializable() {
        return this instanceof Serializable;
    }

    final boolean isParcelable() {
        return this instanceof Parcelable;
    }

    protected static BaseCustomData getCurrentInstance() {
        return BaseApplication.getCustomData();
    }

    /**
     * Parcelable is checked first, so a class implementing both passes silently. A
     * Serializable-only class passes with a warning, and one implementing neither makes the
     * constructor throw IllegalStateException.
     */
    private void checkInstance() {
        if (!isParcelable()) {
            if (!isSerializable()) {
                throw new IllegalStateException(getClass().getName() + " must implement Parcelable or Serializable interface.");
            } else {
                Log.w(BaseCustomData.class.getSimpleName(), "Implement Parcelable interface to improve efficiency.");
            }

        }
    }
}
