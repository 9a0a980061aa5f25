package com.garlavo.android.common.connection.util;

import java.nio.charset.Charset;

/**
 * Big-endian reads and writes of ints, longs and UTF-8 strings in a byte array, used by
 * HttpDataHeader. Writers return the next offset; cursor readers advance cur[0].
 */
public final class ByteBufferUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * UTF-8 length of the string, 0 for null.
     */
    public static int bytesLength(String value) {
        return value == null ? 0 : value.getBytes(UTF_8).length;
    }

    public static int writeInt(byte[] bytes, int offset, int value) {
        bytes[offset++] = (byte) (value >>> 24);
        bytes[offset++] = (byte) (value >>> 16);
        bytes[offset++] = (byte) (value >>> 8);
        bytes[offset++] = (byte) value;
        return offset;
    }

    public static int writeLong(byte[] bytes, int offset, long value) {
        offset = writeInt(bytes, offset, (int) (value >>> 32));
        return writeInt(bytes, offset, (int) value);
    }

    /**
     * Writes the UTF-8 bytes only; a null string writes nothing.
     */
    public static int writeString(byte[] bytes, int offset, String value) {
        if (value == null) {
            return offset;
        }
        byte[] data = value.getBytes(UTF_8);
        System.arraycopy(data, 0, bytes, offset, data.length);
        return offset + data.length;
    }

    public static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16)
                | ((bytes[offset + 2] & 0xff) << 8) | (bytes[offset + 3] & 0xff);
    }

    public static int readInt(byte[] bytes, int[] cur) {
        int value = readInt(bytes, cur[0]);
        cur[0] += 4;
        return value;
    }

    public static long readLong(byte[] bytes, int[] cur) {
        long high = readInt(bytes, cur) & 0xffffffffL;
        long low = readInt(bytes, cur) & 0xffffffffL;
        return (high << 32) | low;
    }

    /**
     * A length of 0 gives null, the value written for a null string.
     */
    public static String readString(byte[] bytes, int[] cur, int length) {
        if (length <= 0) {
            return null;
        }
        String value = new String(bytes, cur[0], length, UTF_8);
        cur[0] += length;
        return value;
    }
}
