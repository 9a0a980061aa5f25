/*
 * Loads a bitmap on a background thread from a content, file or android.resource URI, or from any
 * other URL through URLConnection, and passes the result, which may be null, to the listener on
 * the main thread. The first pass over the stream reads only the image bounds; the stream is then
 * rewound, or reopened if rewinding fails, and decoded in full at sample size 1. destroy drops the
 * listener and requests cancellation, so a late result is not delivered.
 */
package com.garlavo.android.chromecast.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 *  The task to load the image.
 * support {@link ContentResolver#SCHEME_CONTENT}
 * {@link ContentResolver#SCHEME_FILE}
 * {@link ContentResolver#SCHEME_ANDROID_RESOURCE}
 * {@code http:// or https://}
 */
public class NLCastImageTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * 30 seconds, that is 30000 ms, applied separately to connecting and to reading.
     */
    private final int CONNECTION_TIMEOUT_MILLIS =  (int) TimeUnit.SECONDS.toMillis(30);

    private final Context mContext;
    private final String mLogoUrl;
    private OnImageLoadedListener mListener;

    public NLCastImageTask(Context context, String logoUrl, OnImageLoadedListener listener) {
        mContext = context;
        mLogoUrl = logoUrl;
        mListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Stays null when no stream can be opened, the bounds are zero, the task was cancelled or
        // any exception occurs.
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = openInputStreamByScheme(mLogoUrl);
            if (inputStream == null) {
                return bitmap;
            }
            // Decode the bounds only; an image without size is not loaded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, options);
            // Zero width or height means the decoder could not read an image header, so the full
            // decode is skipped.
            if (options.outWidth == 0 || options.outHeight == 0) {
                return bitmap;
            }

            try {
                // The bounds pass consumed the stream; if rewinding fails, the stream is closed
                // and the source opened again, which for a URL means a second request.
                inputStream.reset();
            } catch (IOException e) {
                inputStream.close();

                inputStream = openInputStreamByScheme(mLogoUrl);
                if (inputStream == null) {
                    return bitmap;
                }
            }

            options.inJustDecodeBounds = false;

            // Now we load the bitmap.
            options.inSampleSize = 1;

            // Check cancel before decoding, which may consume much time and
            // memory

            if (isCancelled()) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns null for a null URL. The scheme is compared in lower case; content, file and
     * android.resource go through the ContentResolver, and anything else is treated as a URL, so a
     * string without a valid URL scheme throws MalformedURLException, which doInBackground
     * catches.
     */
    private InputStream openInputStreamByScheme(String imageUrl) throws Exception {
        Uri imageUri = imageUrl == null ? null : Uri.parse(imageUrl);
        InputStream stream = null;
        if (imageUri != null) {
            String scheme = imageUri.getScheme() == null ? null : imageUri.getScheme().toLowerCase();

            if (scheme != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)
                    || ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_FILE.equals(scheme)) {
                stream = mContext.getContentResolver().openInputStream(imageUri);
            } else {
                URL url = new URL(imageUri.toString());
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                connection.setReadTimeout(CONNECTION_TIMEOUT_MILLIS);
                stream = connection.getInputStream();
            }

            if (stream != null) {
                // Buffered so that reads during decoding are not one byte at a time from the
                // source.
                stream = new BufferedInputStream(stream);
            }
        }

        return stream;
    }

    /**
     * AsyncTask skips this method once the task is cancelled, so after destroy no result reaches
     * the listener.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if(mListener != null) {
            mListener.onImageLoaded(bitmap);
        }
    }

    public void destroy() {
        mListener = null;
        // cancel(false) does not interrupt a running load; doInBackground notices it at the
        // isCancelled check before the full decode.
        cancel(false);
    }

    /**
     * Receives the decoded bitmap on the main thread, or null when loading failed.
     */
    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap);
    }
}
