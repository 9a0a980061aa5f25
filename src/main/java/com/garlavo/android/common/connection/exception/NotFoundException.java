package com.garlavo.android.common.connection.exception;

/**
 * Thrown when the server answers 404, or when a response holds no data.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
