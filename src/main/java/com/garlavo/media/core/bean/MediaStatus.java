package com.garlavo.media.core.bean;

/**
 * Playback statistics of the current stream: bitrate in bits per second, dropped frames and bytes
 * downloaded.
 */
public class MediaStatus {
    public int streamBitrate;

    public int droppedFrame;

    public long downloadDataSize;
}
