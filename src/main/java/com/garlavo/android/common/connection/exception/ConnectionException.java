package com.garlavo.android.common.connection.exception;

/**
 * Thrown when a request cannot reach the server or the server answers with an error status other
 * than 404. The message names the status, e.g. "HTTP 400 error: http://...".
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException() {
        super("Connection error.");
    }

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
