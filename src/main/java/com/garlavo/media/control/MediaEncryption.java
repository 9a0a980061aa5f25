package com.garlavo.media.control;

import java.io.Serializable;

/**
 * Key data handed to the player for encrypted streams.
 */
public class MediaEncryption implements Serializable {

    private final byte[] mData;

    public MediaEncryption(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
