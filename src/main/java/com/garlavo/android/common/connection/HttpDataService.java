/*
 * Static HTTP text client: the setters store process-wide settings that apply to every later
 * request, and each getRemoteData overload builds an HttpDataTask for the overload that takes a
 * task. That method fills the task in prepare, takes the lock for the task's key, reads any cache
 * file, then calls request. request sends headers and cookies, posts form data when needed, stores
 * the answer's cookies and writes the cache. The cookie store, the lock map and the settings are
 * shared by all callers on all threads.
 */
package com.garlavo.android.common.connection;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.common.connection.HttpDataTask.CacheMode;
import com.garlavo.android.common.connection.HttpDataTask.RequestMode;
import com.garlavo.android.common.connection.HttpDataTask.ResultType;
import com.garlavo.android.common.connection.cache.disc.DiscCache;
import com.garlavo.android.common.connection.cache.disc.impl.FileCountLimitedDiscCache;
import com.garlavo.android.common.connection.cookie.CookieDispatcher;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.connection.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Fetches text over HTTP with a shared cookie store, default headers and an optional disc cache.
 * <p/>
 * Cache modes (see {@link CacheMode}): the cache file of a request is {@link HttpDataHeader} plus
 * the body. When the mode reads the cache and a file exists, the request is made conditional with
 * its Last-Modified / ETag, and a 304 answer returns the cached body. READ_CACHE_ON_ERROR returns
 * the cached body when the network fails; READ_CACHE_ONLY never goes to the network.
 * <p/>
 * Request modes: AUTO sends a GET, or a POST when parameters are given; POST always posts. A 404
 * throws {@link NotFoundException}; other error statuses and IO failures throw
 * {@link ConnectionException} whose message names the status, e.g. "HTTP 400 error: url".
 */
public final class HttpDataService {

    /**
     * Used for both the connect timeout and the read timeout, so each phase may take up to 20 000
     * ms.
     */
    private static final int TIMEOUT = 20 * 1000;
    private static final String DISC_CACHE_DIRECTORY = "http-cache";
    /**
     * The file count limit given to the disc cache that newDiscCache builds.
     */
    private static final int DISC_CACHE_COUNT = 500;

    /**
     * A null store makes CookieManager use its default in-memory store; ACCEPT_ALL keeps every
     * cookie a server sends.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Maps each cache key to the lock that makes requests for that key run one at a time; with
     * weak keys, entries that no task uses any more can be collected.
     */
    private static final Map<String, ReentrantLock> LOCKS = new WeakHashMap<String, ReentrantLock>();

    private static Context sContext;
    private static CookieDispatcher sCookieDispatcher;
    /**
     * Replaced as a whole and never changed in place; setHttpHeaders stores its own copy.
     */
    private static Map<String, String> sHeaders = Collections.emptyMap();
    private static CacheMode sDefaultCacheMode = CacheMode.READ_NETWORK_ONLY;
    private static RequestMode sDefaultRequestMode = RequestMode.AUTO;
    private static DiscCache sDiscCache;

    public static void initialize(Context context) {
        // Keeps the application context when there is one, so this static field does not hold an
        // activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Null sends every cookie to type 1.
     */
    public static void setCookieDispatcher(CookieDispatcher dispatcher) {
        sCookieDispatcher = dispatcher;
    }

    /**
     * Headers sent with every request.
     */
    public static void setHttpHeaders(Map<String, String> headers) {
        // The caller's map is copied, so its later changes do not reach requests; null clears the
        // default headers.
        sHeaders = headers != null ? new HashMap<String, String>(headers) : Collections.<String, String>emptyMap();
    }

    public static void setDefaultCacheMode(CacheMode cacheMode) {
        // prepare uses this only for tasks whose own cache mode is null.
        sDefaultCacheMode = cacheMode;
    }

    public static void setDefaultRequestMode(RequestMode requestMode) {
        // prepare uses this only for tasks whose own request mode is null.
        sDefaultRequestMode = requestMode;
    }

    /**
     * Null turns the disc cache off.
     */
    public static void setDiscCache(DiscCache discCache) {
        sDiscCache = discCache;
    }

    public static DiscCache newDiscCache(Context context) {
        // Each call builds a new cache over the same "http-cache" directory; setDiscCache must be
        // called to use it.
        return new FileCountLimitedDiscCache(
                StorageUtil.getIndividualCacheDirectory(context, DISC_CACHE_DIRECTORY), DISC_CACHE_COUNT);
    }

    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url));
    }

    /**
     * @param shouldCache false reads the network only; true uses the default cache mode.
     */
    public static String getRemoteData(String url, boolean shouldCache) throws ConnectionException, NotFoundException {
        HttpDataTask task = HttpDataTask.obtain(url);
        if (!shouldCache) {
            // Forces the network-only mode on the task, whatever mode obtain gave it.
            task.cacheMode = CacheMode.READ_NETWORK_ONLY;
        }
        return getRemoteData(task);
    }

    public static String getRemoteData(String url, List<NameValuePair> parameters) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, parameters));
    }

    /**
     * @param tryCache true falls back to the cached data when the network fails.
     */
    @Deprecated
    public static String getRemoteData(String url, List<NameValuePair> parameters, boolean tryCache)
            throws ConnectionException, NotFoundException {
        // Maps the old flag: true becomes READ_CACHE_ON_ERROR, and false becomes
        // READ_NETWORK_ONLY.
        return getRemoteData(url, parameters, tryCache ? CacheMode.READ_CACHE_ON_ERROR : CacheMode.READ_NETWORK_ONLY);
    }

    public static String getRemoteData(String url, List<NameValuePair> parameters, CacheMode cacheMode)
            throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url, parameters, cacheMode));
    }

    @Deprecated
    public static String getCacheData(String url) throws ConnectionException, NotFoundException {
        // With no parameters and cache-only mode, a missing cache file ends in NotFoundException
        // instead of a network call.
        return getRemoteData(url, null, CacheMode.READ_CACHE_ONLY);
    }

    public static String getRemoteData(HttpDataTask task) throws ConnectionException, NotFoundException {
        // prepare runs before locking because it is what finds the lock; a bad URL throws before
        // any lock is held.
        prepare(task);
        final CacheMode mode = task.cacheMode;
        // Tasks with the same key share one lock, so a cache file is never read while another
        // request for that key is writing it.
        task.lock.lock();
        try {
            String cached = null;
            // The file is read only when the mode reads the cache; a missing or unreadable file
            // leaves cached null.
            if (mode.readCache && task.file != null && task.file.exists()) {
                cached = readCache(task);
            }
            // Cache-only modes stop here, whether or not a cached body was found.
            if (!mode.readNetwork) {
                if (cached == null) {
                    throw new NotFoundException("No cache data: " + task.uri);
                }
                task.resultType = ResultType.CACHE;
                return cached;
            }
            try {
                // The request is conditional only when a cached body was read. For example, a
                // cache file with an ETag sends that ETag as If-None-Match.
                String data = request(task, cached != null);
                if (data == null) {
                    // 304: the cached copy is still current.
                    task.resultType = ResultType.CACHE_304;
                    return cached;
                }
                task.resultType = ResultType.NETWORK;
                return data;
            } catch (ConnectionException e) {
                // Falls back only when the mode allows it and a cached body was read; otherwise
                // the caller gets the error.
                if (mode.readCacheOnError && cached != null) {
                    task.resultType = ResultType.CACHE_ERROR;
                    return cached;
                }
                throw e;
            }
        } finally {
            // Unlocked in finally, so a thrown error does not leave the key locked for later
            // requests.
            task.lock.unlock();
        }
    }

    /**
     * The cookies held now, or null when there are none.
     */
    public static List<Cookie> getCookies() {
        List<HttpCookie> cookies = COOKIES.getCookieStore().getCookies();
        if (cookies.isEmpty()) {
            return null;
        }
        List<Cookie> result = new ArrayList<Cookie>(cookies.size());
        // Each java.net cookie is converted to the Apache Cookie type by toCookie.
        for (HttpCookie cookie : cookies) {
            result.add(toCookie(cookie));
        }
        return result;
    }

    public static void clearCookies() {
        clearCookies(true);
    }

    /**
     * @param all true clears every cookie; false clears only the cookies the dispatcher sends to
     *            type 1 (with no dispatcher, that is every cookie).
     */
    public static void clearCookies(boolean all) {
        if (all) {
            COOKIES.getCookieStore().removeAll();
            return;
        }
        final java.net.CookieStore store = COOKIES.getCookieStore();
        // Iterates a copy, so removing from the store does not disturb the loop.
        for (HttpCookie cookie : new ArrayList<HttpCookie>(store.getCookies())) {
            if (typeOf(cookie) == 1) {
                store.remove(null, cookie);
            }
        }
    }

    private static int typeOf(HttpCookie cookie) {
        // With no dispatcher, every cookie counts as type 1.
        return sCookieDispatcher != null ? sCookieDispatcher.dispatch(toCookie(cookie)) : 1;
    }

    private static Cookie toCookie(HttpCookie httpCookie) {
        BasicClientCookie cookie = new BasicClientCookie(httpCookie.getName(), httpCookie.getValue());
        cookie.setDomain(httpCookie.getDomain());
        cookie.setPath(httpCookie.getPath());
        cookie.setSecure(httpCookie.getSecure());
        cookie.setVersion(httpCookie.getVersion());
        // A negative max-age (-1) marks a session cookie and gets no expiry date. Otherwise the
        // expiry is now plus max-age seconds; for example, 3600 gives one hour from now.
        if (httpCookie.getMaxAge() >= 0) {
            cookie.setExpiryDate(new Date(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000L));
        }
        return cookie;
    }

    /**
     * Fills the task's internal fields from its public settings and the defaults.
     */
    private static void prepare(HttpDataTask task) throws ConnectionException {
        // Checks the URL first, so nothing is looked up or locked for an empty one.
        if (task.uri == null || task.uri.length() == 0) {
            throw new ConnectionException("URL cannot be null or empty.");
        }
        if (task.cacheMode == null) {
            task.cacheMode = sDefaultCacheMode;
        }
        if (task.requestMode == null) {
            task.requestMode = sDefaultRequestMode;
        }
        try {
            // The URL must parse as a URI; a space in it, for example, throws URISyntaxException,
            // which is wrapped as ConnectionException.
            task.rawUri = new URI(task.uri);
        } catch (URISyntaxException e) {
            throw new ConnectionException(e);
        }
        // The URI and parameters sent start as the task's own ones; request reads only these
        // copies.
        task.requestUri = task.rawUri;
        task.requestParameters = task.parameters;
        if (task.keyGenerator == null) {
            task.keyGenerator = HttpDataTask.DefaultKeyGenerator.getInstance();
        }
        // One shared key instance per key, so the weak lock entry lives while any task holds it.
        task.key = task.keyGenerator.generate(task).intern();
        // The cache is taken once per task, so a setDiscCache call during a request does not
        // switch it. The file is looked up only when the mode reads or stores the cache.
        task.cache = sDiscCache;
        if (task.cache != null && (task.cacheMode.readCache || task.cacheMode.storeCache)) {
            task.file = task.cache.get(task.key);
        }
        // The map is shared across threads, so lookup and insert happen under one monitor and two
        // tasks with the same key get the same lock.
        synchronized (LOCKS) {
            ReentrantLock lock = LOCKS.get(task.key);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(task.key, lock);
            }
            task.lock = lock;
        }
    }

    private static String readCache(HttpDataTask task) {
        InputStream in = null;
        try {
            in = new FileInputStream(task.file);
            HttpDataHeader header = HttpDataHeader.read(in);
            // A header that cannot be read back gives null, which the caller treats like a missing
            // cache.
            if (header == null) {
                return null;
            }
            task.header = header;
            byte[] body = readAll(in);
            // Uses the charset stored in the header, or the task's charset when the header has
            // none.
            return new String(body, header.charset != null ? header.charset : task.charset);
        } catch (IOException e) {
            // Any read error is treated like a missing cache, so the request goes to the network.
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * @param conditional true sends the cached Last-Modified / ETag.
     * @return the body, or null for a 304 answer to a conditional request.
     */
    private static String request(HttpDataTask task, boolean conditional) throws ConnectionException, NotFoundException {
        final List<NameValuePair> parameters = task.requestParameters;
        // Posts when the mode is POST or any parameter is given; in AUTO mode, a null or empty
        // list sends a GET.
        final boolean post = task.requestMode == RequestMode.POST
                || (parameters != null && !parameters.isEmpty());
        HttpURLConnection connection = null;
        try {
            URI uri = task.requestUri;
            connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            // Default headers go first and task headers second, so a task header of the same name
            // replaces the default; the cookie and conditional headers set after them win over
            // both.
            for (Map.Entry<String, String> header : sHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (task.requestHeaders != null) {
                for (Header header : task.requestHeaders) {
                    connection.setRequestProperty(header.getName(), header.getValue());
                }
            }
            // One header per name: the cookies go out as "a=1; b=2".
            for (Map.Entry<String, List<String>> header : COOKIES.get(uri, new HashMap<String, List<String>>()).entrySet()) {
                // Empty lists are skipped, so no empty Cookie header is sent.
                if (!header.getValue().isEmpty()) {
                    connection.setRequestProperty(header.getKey(), TextUtils.join("; ", header.getValue()));
                }
            }
            // Needs the header that readCache stored on the task; a conditional request without it
            // sends no validators.
            if (conditional && task.header != null) {
                if (task.header.lastModified != null) {
                    connection.setRequestProperty("If-Modified-Since", task.header.lastModified);
                }
                if (task.header.eTag != null) {
                    connection.setRequestProperty("If-None-Match", task.header.eTag);
                }
            }
            if (post) {
                // The body is encoded before the method is set. For example, pairs a=1 and b="x y"
                // become "a=1&b=x+y" in the task's charset.
                byte[] body = encode(parameters, task.charset).getBytes(task.charset);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + task.charset);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            // getResponseCode sends the request and reads the status; the answer's cookies are
            // stored even when the status is an error.
            final int code = connection.getResponseCode();
            COOKIES.put(uri, connection.getHeaderFields());

            // A 304 to a request that was not conditional falls through to the range check and is
            // thrown as an "HTTP 304 error".
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && conditional) {
                return null;
            }
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException("HTTP 404 error: " + task.uri);
            }
            // Every other status outside 200 to 299 ends here; for example, a 500 throws "HTTP 500
            // error: " followed by the URL.
            if (code < 200 || code >= 300) {
                throw new ConnectionException("HTTP " + code + " error: " + task.uri);
            }

            InputStream in = connection.getInputStream();
            byte[] body;
            try {
                // The whole body is read into memory before it is decoded or cached.
                body = readAll(in);
            } finally {
                close(in);
            }

            HttpDataHeader header = new HttpDataHeader();
            header.contentLength = body.length;
            // Takes the charset from Content-Type; for example, text/xml; charset="UTF-8" gives
            // UTF-8, and a header without a charset gives the task's charset.
            header.charset = charsetOf(connection.getContentType(), task.charset);
            header.lastModified = connection.getHeaderField("Last-Modified");
            header.eTag = connection.getHeaderField("ETag");
            task.header = header;

            // The cache is written only when the mode stores it and prepare found a file for the
            // key.
            if (task.cacheMode.storeCache && task.file != null) {
                writeCache(task, header, body);
            }
            return new String(body, header.charset);
        } catch (IOException e) {
            // IO failures, timeouts included, become ConnectionException, which is what lets the
            // caller fall back to the cache.
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                // Disconnects in finally, so the connection is released on success and on every
                // error.
                connection.disconnect();
            }
        }
    }

    private static void writeCache(HttpDataTask task, HttpDataHeader header, byte[] body) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(task.file);
            // The header goes first and the body after it, the layout that readCache expects.
            header.write(out);
            out.write(body);
            out.close();
            // Cleared after a good close, so the finally block does not close the stream twice.
            out = null;
            // The file is registered with the cache only after it has been fully written.
            task.cache.put(task.key, task.file);
        } catch (IOException e) {
            close(out);
            out = null;
            // A failed write deletes the partial file, so a later read cannot find a truncated
            // copy.
            task.file.delete();
        } finally {
            close(out);
        }
    }

    private static String encode(List<NameValuePair> parameters, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (NameValuePair pair : parameters) {
                // Pairs with a null name are skipped; a null value gives "name=" with nothing
                // after it.
                if (pair == null || pair.getName() == null) {
                    continue;
                }
                // Puts "&" only between pairs, never in front of the first one.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        }
        return sb.toString();
    }

    private static String charsetOf(String contentType, String fallback) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // Case-insensitive match of the 8-character "charset=" prefix, so "Charset=utf-8"
                // is found too.
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    // Quotes are stripped; an empty value falls through to the next part or to the
                    // fallback.
                    String charset = part.substring(8).trim().replace("\"", "");
                    if (charset.length() > 0) {
                        return charset;
                    }
                }
            }
        }
        return fallback;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB blocks until read returns -1 at the end of the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Errors on close are ignored, because the data has already been read or written
                // by then.
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
