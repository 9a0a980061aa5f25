package com.garlavo.android.common.parser;

/**
 * Base64 decoding of the encrypted server config (see ConfigDecryptUtil).
 */
public final class Base64 {

    /**
     * Decodes standard Base64, ignoring line breaks and other whitespace.
     *
     * @throws IllegalArgumentException if the text is not valid Base64.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
