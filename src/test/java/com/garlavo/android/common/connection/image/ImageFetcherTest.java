/*
 * Checks that ImageFetcher loads a PNG from a local HttpServer into an ImageView, reloads it from
 * its disc cache after the memory cache is cleared, and reports a failed fetch through
 * ImageFetchingCallback. Results reach views and callbacks through the main looper while the
 * network work runs elsewhere. For that reason the helpers alternate short sleeps with draining
 * the paused looper until a result appears or the retry limit runs out. mHits is shared with the
 * server handler to prove the second load never hit the network.
 */
package com.garlavo.android.common.connection.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageFetcherTest {

    private HttpServer mServer;
    private String mBase;
    /**
     * Atomic because the server thread increments it while the test thread reads it.
     */
    private final AtomicInteger mHits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // A 5 by 3 image is encoded once; unequal sides let the assertions tell width from height.
        BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only /logo.png is registered, so /missing.png gets the server's default 404.
        mServer.createContext("/logo.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                mHits.incrementAndGet();
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
            }
        });
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        ImageFetcher.shutdownAll();
        mServer.stop(0);
    }

    @Test
    public void loadsIntoViewThenFromDiscCacheAndReportsFailures() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(new ImageFetcherConfiguration.Builder(RuntimeEnvironment.getApplication())
                .setDiscCacheDirectory("images-test").build());
        ImageTaskContext context = new ImageTaskContext();

        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        fetcher.execute(ImageTask.obtain(context, mBase + "/logo.png", first));
        Bitmap bitmap = awaitBitmap(first);
        assertEquals(5, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());

        // Without the memory copy, the image comes back from the disc cache, not the server.
        ImageFetcher.clearMemoryCache();
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        fetcher.execute(ImageTask.obtain(context, mBase + "/logo.png", second));
        assertEquals(5, awaitBitmap(second).getWidth());
        // Both loads together made exactly one request, so the second came from disc.
        assertEquals(1, mHits.get());

        // A one-element array lets the anonymous callback write the result; -1 means nothing
        // reported yet.
        final int[] reason = {-1};
        ImageTask missing = ImageTask.obtain(context, mBase + "/missing.png", new ImageView(RuntimeEnvironment.getApplication()));
        missing.callback = new ImageFetchingCallback() {
            public void onFetchingStarted(ImageTask task) {
            }

            public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
            }

            public void onFetchingCanceled(ImageTask task) {
            }

            public void onFetchingFailed(ImageTask task, int r) {
                reason[0] = r;
            }
        };
        fetcher.execute(missing);
        // Up to 250 rounds of a 20 ms sleep plus a looper drain, roughly five seconds, before the
        // assertion.
        for (int i = 0; i < 250 && reason[0] == -1; i++) {
            idle();
        }
        // The 404 from the server is reported as the IO error reason.
        assertEquals(ImageFetchingCallback.FAILED_REASON_IO_ERROR, reason[0]);
    }

    private static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            idle();
        }
        // Fails with the message if the polling ran out with no drawable, or the drawable is not a
        // bitmap.
        assertTrue("no image loaded", view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void idle() throws InterruptedException {
        // The sleep gives the worker threads time to finish; idle() then runs the callbacks they
        // posted to the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
