package com.garlavo.media.core.exception.m3u8;

/**
 * A playlist could not be loaded or read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
