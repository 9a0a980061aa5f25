package com.garlavo.android.account.common.exception;

/**
 * Any failure of an account request. The cause is the underlying network or parse error.
 */
public class GarlavoAccountException extends Exception {

    private static final long serialVersionUID = -2155780622963547021L;

    public GarlavoAccountException(Throwable cause) {
        super(cause);
    }

    /**
     * @param rawResponse the server's answer, if one arrived; it goes into the message.
     */
    public GarlavoAccountException(Throwable cause, String rawResponse) {
        super(rawResponse == null ? String.valueOf(cause) : cause + ", response: " + rawResponse, cause);
    }
}
