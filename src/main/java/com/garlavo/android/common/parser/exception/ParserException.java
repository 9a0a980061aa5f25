package com.garlavo.android.common.parser.exception;

/**
 * Thrown when data cannot be parsed. The cause is kept, so callers can look at the original
 * JSON or XML error.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParserException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
