package com.garlavo.media.control;

/**
 * The last error the player reported: its codes and message.
 */
public class MediaError {

    public int what;

    public int extra;

    public String message;

    /**
     * Writes the error into the buffer and returns it, e.g. "Media error (what: 1, extra: -1004):
     * Unable to read playlist".
     */
    public CharSequence append(StringBuffer buffer) {
        buffer.append("Media error (what: ").append(what)
                .append(", extra: ").append(extra).append(")");
        if (message != null && message.length() != 0) {
            buffer.append(": ").append(message);
        }
        return buffer;
    }
}
