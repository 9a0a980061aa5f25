package com.garlavo.ahl.library.interfaces;

/**
 * Callback for a data load: start, success with data and message, or failure.
 */
public interface DataGetterListener {

    void onStart();

    void onAccess(Object data, String message);

    void onError(ERROR errorCode, String message);
}
