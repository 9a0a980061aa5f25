package com.garlavo.media.core;

import java.util.Locale;

/**
 * Value types exchanged with the player engine: track ids, seek ranges, playback statistics and
 * the engine's enums.
 */
public class DataType {

    /**
     * One variant of a multi-bitrate stream. bitrate is in bits per second, resolution reads
     * "WIDTHxHEIGHT" when known; alias is a display name the UI may assign.
     */
    public static class IdBitrate {
        public final int id;
        public final int bitrate;
        public final String resolution;
        public String alias;

        public IdBitrate(int id, int bitrate) {
            this(id, bitrate, null);
        }

        public IdBitrate(int id, int bitrate, String resolution) {
            this.id = id;
            this.bitrate = bitrate;
            this.resolution = resolution;
        }
    }

    /**
     * An audio or subtitle track: language code and display name.
     */
    public static class IdLanguage {
        public final int id;
        public final String language;
        public final String name;

        public IdLanguage(int id, String language, String name) {
            this.id = id;
            this.language = language;
            this.name = name;
        }
    }

    /**
     * A thumbnail track of the stream.
     */
    public static class IdThumbnail {
    }

    /**
     * The seekable window in milliseconds.
     */
    public static class SeekRange {
        public final long start;
        public final long end;

        public SeekRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Playback statistics. multiCDNBytes lists "cdn=bytes" pairs; downloadSpeed is in kbps.
     */
    public static class PlayerInfo {
        public String multiCDNBytes;
        public int downloadSpeed;
        public String dataSource;
        public int bitrate;
        public long position;
        public long duration;
        public boolean live;

        @Override
        public String toString() {
            return String.format(Locale.US, "source: %s\nbitrate: %d bps\ndownload speed: %d kbps\nposition: %d ms\n"
                    + "duration: %d ms\nlive: %b\ncdn bytes: %s", dataSource, bitrate, downloadSpeed, position, duration,
                    live, multiCDNBytes);
        }
    }

    public enum PlayerType {
        Native, GarlaVoAuto, GarlaVoSoftware
    }

    public enum SourceType {
        MP4, HLS, OTHER
    }

    /**
     * Counts of failed downloads by kind.
     */
    public static class DownloadError {
        public int m3u8Count;
        public int tsCount;
        public int keyCount;
        public String description;
    }
}
