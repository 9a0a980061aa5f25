/*
 * Pairs a CDN name with the number of bytes loaded from it, in public mutable fields.
 */
package com.garlavo.media.control;

/**
 * Bytes loaded from one CDN.
 */
public class MultiCDNBytes {

    public String cdnName;

    public long bytesLoaded;

    public MultiCDNBytes(String cdnName, long bytesLoaded) {
        this.cdnName = cdnName;
        this.bytesLoaded = bytesLoaded;
    }
}
