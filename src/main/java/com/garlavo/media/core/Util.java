/*
 * Bundles a check for DASH manifests stored on the device with a blocking HTTP POST. executePost
 * writes the optional body and accepts only status 200. It then hands the response stream to
 * readFully, which drains and closes it. The connection is disconnected on every path, including
 * exceptions.
 */
package com.garlavo.media.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Helpers shared by the player and the DRM code.
 */
public class Util {

    /**
     * Applied to both connecting and reading, so each phase throws a timeout after 15 s without
     * progress.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A DASH manifest (.mpd) stored on the device: a file URI or a plain path.
     */
    public static boolean isOfflineDASHDataSource(String dataSource) {
        if (TextUtils.isEmpty(dataSource)) {
            return false;
        }
        final Uri uri = Uri.parse(dataSource);
        final String scheme = uri.getScheme();
        final String path = uri.getPath();
        return (scheme == null || "file".equalsIgnoreCase(scheme))
                && path != null && path.toLowerCase().endsWith(".mpd");
    }

    /**
     * Posts body (may be null) with the given headers. Returns the response body of an HTTP 200
     * answer; otherwise appends the reason to errOut and returns null.
     */
    public static byte[] executePost(String url, byte[] body, Map<String, String> headers, StringBuilder errOut)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Output is enabled only with a body, so a null body sends a POST with no request
            // content.
            connection.setDoOutput(body != null);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            final int code = connection.getResponseCode();
            // Only exactly 200 counts as success; 204 or other 2xx codes also return null with a
            // reason.
            if (code != HttpURLConnection.HTTP_OK) {
                if (errOut != null) {
                    // Produces text such as "HTTP 404 Not Found".
                    errOut.append("HTTP ").append(code).append(' ').append(connection.getResponseMessage());
                }
                return null;
            }
            return readFully(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies in 4096-byte chunks until end of stream and closes the stream in every case, even
     * when a read throws, so callers must not reuse it.
     */
    static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
