/*
 * Exercises HttpDataService against an in-process HttpServer bound to a free localhost port. One
 * handler routes by path. /feed serves a body with an ETag, answers 304 to a matching
 * If-None-Match, and returns mStatus when that is not 200. /status/N replies with status N, /login
 * sets two cookies, and any other path echoes the Cookie and User-Agent headers it received. The
 * handler runs on the server's threads and records method, body, hit count and conditional header
 * in volatile fields that the test thread reads after each call. setUp sets the service's static
 * cache, headers and cookies, and tearDown resets the dispatcher and cookies.
 */
package com.garlavo.android.common.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlavo.android.common.connection.HttpDataTask.CacheMode;
import com.garlavo.android.common.connection.cookie.impl.MappedCookieDispatcher;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpDataServiceTest {

    private HttpServer mServer;
    private String mBase;
    /**
     * Any value other than 200 makes /feed reply with that code and the body "down".
     */
    private volatile int mStatus = 200;
    /**
     * Counts /feed requests so a test can prove a cache read made no network call.
     */
    private volatile int mFeedHits;
    /**
     * If-None-Match of the latest /feed request; null when the client sent none.
     */
    private volatile String mIfNoneMatch;
    private volatile String mMethod;
    private volatile String mBody;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                mMethod = ex.getRequestMethod();
                // Read for every path, so mMethod and mBody always describe the most recent
                // request.
                mBody = read(ex.getRequestBody());
                if (path.equals("/feed")) {
                    mFeedHits++;
                    mIfNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
                    if (mStatus != 200) {
                        send(ex, mStatus, "down");
                    } else if ("\"v1\"".equals(mIfNoneMatch)) {
                        ex.sendResponseHeaders(304, -1);
                        ex.close();
                    } else {
                        ex.getResponseHeaders().add("ETag", "\"v1\"");
                        send(ex, 200, "v1-body");
                    }
                } else if (path.startsWith("/status/")) {
                    // substring(8) drops the eight characters of "/status/", so "/status/404"
                    // replies 404.
                    send(ex, Integer.parseInt(path.substring(8)), "HTTP Status");
                } else if (path.equals("/login")) {
                    // Both cookies have Domain=localhost and Path=/, so the client returns them on
                    // any path of this server.
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Domain=localhost; Path=/");
                    ex.getResponseHeaders().add("Set-Cookie", "X-NL-DC=dc1; Domain=localhost; Path=/");
                    send(ex, 200, "ok");
                } else {
                    String cookie = ex.getRequestHeaders().getFirst("Cookie");
                    send(ex, 200, "cookie:" + cookie + " ua:" + ex.getRequestHeaders().getFirst("User-Agent"));
                }
            }
        });
        mServer.start();
        // Port 0 at creation lets the system choose; the real port is read back once the server is
        // bound.
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        HttpDataService.initialize(RuntimeEnvironment.getApplication());
        // A disc cache is needed for the cache modes to store and replay responses.
        HttpDataService.setDiscCache(HttpDataService.newDiscCache(RuntimeEnvironment.getApplication()));
        // Every request then carries this User-Agent, which the echo path reflects.
        HttpDataService.setHttpHeaders(java.util.Collections.singletonMap("User-Agent", "test-agent"));
        // Passing true drops every cookie (see the last test), so no cookie carries over from an
        // earlier test.
        HttpDataService.clearCookies(true);
    }

    @After
    public void tearDown() {
        // The dispatcher is service-wide state; clearing it stops the mapping set in a test from
        // filtering later clears.
        HttpDataService.setCookieDispatcher(null);
        HttpDataService.clearCookies(true);
        mServer.stop(0);
    }

    @Test
    public void cacheModesUseConditionalGetAndFallBackToDirtyCache() throws Exception {
        String url = mBase + "/feed";
        // With an empty cache the first GET carries no If-None-Match.
        assertEquals("v1-body", HttpDataService.getRemoteData(url, null, CacheMode.READ_CACHE_IF_NEEDED));
        assertNull(mIfNoneMatch);
        // Second read: the stored ETag makes the GET conditional and the 304 returns the cache.
        assertEquals("v1-body", HttpDataService.getRemoteData(url, null, CacheMode.READ_CACHE_IF_NEEDED));
        assertEquals("\"v1\"", mIfNoneMatch);

        mStatus = 500;
        // With the server returning 500, READ_CACHE_ON_ERROR falls back to the stored body.
        assertEquals("v1-body", HttpDataService.getRemoteData(url, null, CacheMode.READ_CACHE_ON_ERROR));
        try {
            // READ_CACHE_IF_NEEDED does not fall back on a 500; it throws ConnectionException
            // whose message contains "500 error".
            HttpDataService.getRemoteData(url, null, CacheMode.READ_CACHE_IF_NEEDED);
            fail();
        } catch (ConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("500 error"));
        }
        int hits = mFeedHits;
        assertEquals("v1-body", HttpDataService.getCacheData(url));
        // getCacheData reads only the disc cache, so the hit count is unchanged.
        assertEquals(hits, mFeedHits);
        try {
            // A URL that was never stored has no cache entry and raises NotFoundException.
            HttpDataService.getCacheData(mBase + "/never-fetched");
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void statusErrorsMapToTheExceptionsCallersCatch() throws Exception {
        try {
            // A 404 maps to the more specific NotFoundException.
            HttpDataService.getRemoteData(mBase + "/status/404");
            fail();
        } catch (NotFoundException expected) {
        }
        try {
            HttpDataService.getRemoteData(mBase + "/status/400", false);
            fail();
        } catch (ConnectionException e) {
            // VideoStreamTask looks for this text to show "video unavailable".
            assertTrue(e.getMessage().contains("400 error"));
        }
        try {
            // Port 1 on localhost normally has no listener, so the refused connection surfaces as
            // ConnectionException.
            HttpDataService.getRemoteData("http://localhost:1/unreachable", false);
            fail();
        } catch (ConnectionException expected) {
        }
    }

    @Test
    public void autoPostsParametersAndKeepsCookiesByType() throws Exception {
        HttpDataTask task = HttpDataTask.obtain(mBase + "/login");
        task.cacheMode = CacheMode.READ_NETWORK_ONLY;
        // AUTO with parameters sends a form-encoded POST: pairs in list order joined by '&', '@'
        // escaped as %40 and space as '+'.
        task.requestMode = HttpDataTask.RequestMode.AUTO;
        task.parameters = new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("username", "fan@example.com"), new BasicNameValuePair("password", "hockey 123")));
        assertEquals("ok", HttpDataService.getRemoteData(task));
        assertEquals("POST", mMethod);
        assertEquals("username=fan%40example.com&password=hockey+123", mBody);

        // A GET to the echo path shows both cookies from /login resent, together with the default
        // User-Agent.
        String echo = HttpDataService.getRemoteData(mBase + "/echo", false);
        assertEquals("GET", mMethod);
        assertTrue(echo, echo.contains("JSESSIONID=abc") && echo.contains("X-NL-DC=dc1") && echo.contains("ua:test-agent"));
        assertEquals(2, HttpDataService.getCookies().size());

        MappedCookieDispatcher dispatcher = new MappedCookieDispatcher();
        dispatcher.add("X-NL-DC", "localhost", 2);
        HttpDataService.setCookieDispatcher(dispatcher);
        // With false, only cookies registered with the dispatcher survive: JSESSIONID goes and
        // X-NL-DC stays.
        HttpDataService.clearCookies(false);
        List<Cookie> left = HttpDataService.getCookies();
        assertEquals(1, left.size());
        assertEquals("X-NL-DC", left.get(0).getName());
        HttpDataService.clearCookies(true);
        // After clearing everything, getCookies returns null rather than an empty list.
        assertNull(HttpDataService.getCookies());
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The length comes from the UTF-8 bytes, not the string's character count, so the declared
        // length matches what is written.
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Drains the stream 1024 bytes at a time until -1 and decodes it as UTF-8; an empty body
     * yields "".
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
