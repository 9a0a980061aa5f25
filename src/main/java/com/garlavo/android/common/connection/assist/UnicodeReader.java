/*
 * Wraps a byte stream as a character reader whose charset comes from a leading byte order mark
 * when one is present, falling back to a caller-given encoding. The first read call runs
 * initialize, which reads up to four bytes, asks each BOM in a fixed order whether it matches, and
 * pushes back every byte that is not part of the matched mark. The reader starts at the first
 * content byte. The InputStreamReader built there is kept, and every later read and close goes
 * through it.
 */
package com.garlavo.android.common.connection.assist;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

public final class UnicodeReader implements Closeable {

    /**
     * The order matters: UTF-32LE (FF FE 00 00) begins with the UTF-16LE mark (FF FE), so it has
     * to be tested first.
     */
    private static final BOM[] BOMS_SEQUENCE = {
            BOM.UTF_8, BOM.UTF_32BE, BOM.UTF_32LE, BOM.UTF_16BE, BOM.UTF_16LE
    };

    /**
     * The pushback capacity equals the longest mark, so every byte read while probing can be
     * unread.
     */
    private static final int BOM_SIZE = 4;

    private final PushbackInputStream mPBInputStream;

    private InputStreamReader mInputStreamReader;

    /**
     * May be null, in which case the platform default charset is used.
     */
    private final String mDefaultEncoding;

    public UnicodeReader(InputStream in, String defaultEncoding) {
        mPBInputStream = new PushbackInputStream(in, BOM_SIZE);
        mDefaultEncoding = defaultEncoding;
    }

    public int read() throws IOException {
        initialize();
        return mInputStreamReader.read();
    }

    public int read(char[] buf) throws IOException {
        initialize();
        return mInputStreamReader.read(buf);
    }

    /**
     * start is the buffer offset and offset is the maximum number of chars, in the order
     * InputStreamReader.read takes them.
     */
    public int read(char[] buf, int start, int offset) throws IOException {
        initialize();
        return mInputStreamReader.read(buf, start, offset);
    }

    @Override
    public void close() throws IOException {
        // Closing the reader also closes the pushback stream beneath it; before the first read
        // only the pushback stream exists.
        if (mInputStreamReader != null) {
            mInputStreamReader.close();
        } else {
            mPBInputStream.close();
        }
    }

    private void initialize() throws IOException {
        if (mInputStreamReader == null) {
            final byte[] bom = new byte[BOM_SIZE];
            // count is -1 on an empty stream and may be below four on a short one; match then
            // fails for every mark longer than count, and nothing negative is pushed back.
            int count = mPBInputStream.read(bom, 0, bom.length);
            int unread = count;
            String encoding = mDefaultEncoding;
            // Entries are tried in BOMS_SEQUENCE order, longer marks before their prefixes, and the
            // first match wins.
            for (final BOM bomEntry : BOMS_SEQUENCE) {
                final int size = bomEntry.match(bom, count);
                if (size > 0) {
                    // Example: bytes EF BB BF 41 give count 4 and size 3, so unread is 1 and only
                    // 41 goes back.
                    unread = count - size;
                    // An unsupported charset keeps the default encoding, but the mark's bytes are
                    // still skipped.
                    if (bomEntry.isSupported) {
                        encoding = bomEntry.encoding;
                    }
                    break;
                }
            }

            // unread bytes
            if (unread > 0) {
                // Pushes back the tail of the buffer from the first non-mark byte; with no match
                // that is all count bytes, so 41 42 is returned unchanged.
                mPBInputStream.unread(bom, (count - unread), unread);
            }

            mInputStreamReader =
                    encoding == null ? new InputStreamReader(mPBInputStream)
                            : new InputStreamReader(mPBInputStream, encoding);
        }
    }

    public static enum BOM {

        /**
         * UTF-8.
         */
        UTF_8("UTF-8", (byte) 0xEF, (byte) 0xBB, (byte) 0xBF),

        /**
         * UTF-16, big-endian.
         */
        UTF_16BE("UTF-16BE", (byte) 0xFE, (byte) 0xFF),

        /**
         * UTF-16, little-endian.
         */
        UTF_16LE("UTF-16LE", (byte) 0xFF, (byte) 0xFE),

        /**
         * UTF-32, big-endian
         */
        UTF_32BE("UTF-32BE", (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF),

        /**
         * UTF-32, little-endian
         */
        UTF_32LE("UTF-32LE", (byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00);

        /**
         * The encoding name.
         */
        public final String encoding;

        protected final byte[] bytes;

        public final boolean isSupported;

        BOM(String encoding, byte... bom) {
            this.isSupported = isSupported(encoding);
            this.encoding = encoding;
            this.bytes = bom;
        }

        public int match(byte[] bom, int count) {
            int size = bytes.length;
            // A mark longer than the bytes read never matches; a match returns the mark length,
            // anything else -1.
            if (count >= size) {
                for (int i = 0; i < size; i++) {
                    if (bom[i] != bytes[i]) {
                        return -1;
                    }
                }

                return size;
            }
            return -1;
        }

        private static boolean isSupported(String name) {
            boolean supported = false;
            try {
                // Malformed names make Charset.isSupported throw IllegalCharsetNameException, a
                // RuntimeException, which is treated here as unsupported.
                supported = Charset.isSupported(name);
            } catch (RuntimeException e) {
            }
            return supported;
        }

    }

}
