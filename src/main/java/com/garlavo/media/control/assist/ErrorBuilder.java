package com.garlavo.media.control.assist;

/**
 * Collects the message of an error found while opening media, reported later in one place.
 */
public class ErrorBuilder {

    private final StringBuilder mMessage = new StringBuilder();

    public ErrorBuilder set(String message) {
        mMessage.setLength(0);
        if (message != null) {
            mMessage.append(message);
        }
        return this;
    }

    public CharSequence getMessage() {
        return mMessage.toString();
    }
}
