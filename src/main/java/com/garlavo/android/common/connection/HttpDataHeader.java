/*
 * Holds the metadata of a stored HTTP response (content length, charset, Last-Modified and ETag)
 * as a length-prefixed binary header in front of the body. write lays out a 4-byte length of the
 * rest, an 8-byte content length, and then each string as a 4-byte count followed by its bytes.
 * read parses the same layout in the same order, and skipHeader jumps past it. When the stream
 * supports marking, both readers mark the position just after the header.
 */
package com.garlavo.android.common.connection;

import com.garlavo.android.common.connection.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @see com.garlavo.android.common.connection.cache.disc.DiscCache
 */
public final class HttpDataHeader {

    /**
     * 版本号
     */
    public static final int VERSION = 0;

    /**
     * -1 is the value until a length is set; the string fields stay null when absent.
     */
    public long contentLength = -1;
    public String charset = null;
    public String lastModified = null;
    public String eTag = null;

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder(64);
        sb.append("content length(").append(contentLength).append("), ");
        sb.append("charset(").append(charset).append("), ");
        sb.append("last modified(").append(lastModified).append("), ");
        sb.append("e-tag(").append(eTag).append(")");
        return sb.toString();
    }

    /**
     * 写入头部长度（不含自身4字节）及头部内容
     *
     * @param stream output stream
     */
    public void write(OutputStream stream) throws IOException {

        int charsetLength = ByteBufferUtil.bytesLength(charset);
        int lastModifiedLength = ByteBufferUtil.bytesLength(lastModified);
        int eTagLength = ByteBufferUtil.bytesLength(eTag);

        // The buffer holds the 4-byte prefix, 8 bytes for contentLength and, for each string, a
        // 4-byte count plus its bytes. Example: with bytesLength giving 5, 29 and 3, the buffer is
        // 61 bytes and the prefix holds 57.
        byte[] bytes = new byte[4 + 8 + 4 + charsetLength + 4 + lastModifiedLength + 4 + eTagLength];

        int offset = 0;

        // The prefix leaves out its own 4 bytes, which is why read allocates exactly the prefix
        // value after readHeaderLength has consumed them.
        offset = ByteBufferUtil.writeInt(bytes, offset, 8 + 4 + charsetLength + 4 + lastModifiedLength + 4
                + eTagLength);
        offset = ByteBufferUtil.writeLong(bytes, offset, contentLength);

        offset = ByteBufferUtil.writeInt(bytes, offset, charsetLength);
        offset = ByteBufferUtil.writeString(bytes, offset, charset);

        offset = ByteBufferUtil.writeInt(bytes, offset, lastModifiedLength);
        offset = ByteBufferUtil.writeString(bytes, offset, lastModified);

        offset = ByteBufferUtil.writeInt(bytes, offset, eTagLength);
        ByteBufferUtil.writeString(bytes, offset, eTag);

        stream.write(bytes);
    }

    public static HttpDataHeader read(InputStream stream) throws IOException {

        // A length of zero or less is taken as no header, and the method returns null.
        int bytesLength = readHeaderLength(stream);
        if (bytesLength <= 0) {
            return null;
        }

        final byte[] bytes = new byte[bytesLength];
        int total = 0;
        int n;
        // Loops because a single read may return fewer bytes than asked. It stops once the buffer
        // is full or the stream ends.
        while (total < bytesLength && (n = stream.read(bytes, total, bytesLength - total)) > 0) {
            total += n;
        }

        if (stream.markSupported()) {
            stream.mark(0);
        }

        HttpDataHeader header = new HttpDataHeader();

        // The position goes in a one-element array so each read call can update it. Fields are
        // read in write's order, starting with contentLength, since the prefix is already
        // consumed.
        int offset[] = { 0 };

        header.contentLength = ByteBufferUtil.readLong(bytes, offset);

        int length = ByteBufferUtil.readInt(bytes, offset);
        header.charset = ByteBufferUtil.readString(bytes, offset, length);

        length = ByteBufferUtil.readInt(bytes, offset);
        header.lastModified = ByteBufferUtil.readString(bytes, offset, length);

        length = ByteBufferUtil.readInt(bytes, offset);
        header.eTag = ByteBufferUtil.readString(bytes, offset, length);

        return header;
    }

    /**
     * Moves past the header without parsing it. skip may return 0 before the end, so the loop then
     * reads one byte instead, and it stops if that read hits end of stream.
     */
    public static void skipHeader(InputStream stream) throws IOException {

        int bytesLength = readHeaderLength(stream);
        if (bytesLength > 0) {
            long remaining = bytesLength;
            while (remaining > 0) {
                long skipped = stream.skip(remaining);
                if (skipped <= 0) {
                    if (stream.read() < 0) {
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
            if (stream.markSupported()) {
                stream.mark(0);
            }
        }
    }

    /**
     * Reads the 4-byte length prefix that write puts first.
     */
    private static int readHeaderLength(InputStream stream) throws IOException {

        final byte[] bytes = new byte[4];
        stream.read(bytes);

        return ByteBufferUtil.readInt(bytes, 0);
    }
}
