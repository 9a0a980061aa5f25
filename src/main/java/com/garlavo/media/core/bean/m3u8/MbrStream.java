package com.garlavo.media.core.bean.m3u8;

import java.net.URI;

/**
 * One variant of a multi-bitrate playlist: its playlist URI and bandwidth in bits per second.
 */
public class MbrStream {
    public final URI uri;

    public final int bandwidth;

    public MbrStream(URI uri, int bandwidth) {
        this.uri = uri;
        this.bandwidth = bandwidth;
    }
}
