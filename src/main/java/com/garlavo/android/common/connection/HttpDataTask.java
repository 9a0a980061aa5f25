/*
 * Describes one HTTP data request. It holds public fields that callers set (address, charset,
 * headers, cache and request modes, key generator, parameters, callback) and package-private
 * working fields. The obtain factories build instances and accept an optional "[charset]" prefix
 * on the address. copy and recycle take over the public fields and always clear the working ones.
 * CacheMode flags say whether cache and network are read and whether cache is stored. Key
 * generators turn a request into a cache key, and ResultType records where a result came from for
 * HttpDataResult.
 */
package com.garlavo.android.common.connection;

import android.text.TextUtils;

import com.garlavo.android.common.connection.cache.disc.DiscCache;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public final class HttpDataTask {

    /**
     * Holds only default values. recycle copies from it, which resets charset to UTF-8 and every
     * other public field to null.
     */
    private static final HttpDataTask EMPTY_HTTP_DATA_REQUEST = new HttpDataTask();

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 地址
     */
    public String uri = null;

    /**
     * 指定网络请求所用的编码
     */
    public String charset = DEFAULT_CHARSET;

    /**
     * 请求头部附件信息
     */
    public Header[] requestHeaders = null;

    /**
     * 请求参数 缓存模式
     */
    public CacheMode cacheMode = null;

    /**
     * 请求参数 请求模式
     */
    public RequestMode requestMode = null;

    /**
     * 缓存的Key生成器
     */
    public KeyGenerator keyGenerator = null;

    /**
     * 请求参数
     */
    public List<NameValuePair> parameters = null;

    /**
     * 回调
     */
    public HttpDataExecutionCallback callback = null;

    /**
     * Package-private working state; copy and recycle set every one of these back to null.
     */
    URI rawUri = null;
    URI requestUri = null;
    File file = null;
    String key = null;
    DiscCache cache = null;
    ResultType resultType = null;
    ReentrantLock lock = null;
    HttpDataHeader header = null;
    List<NameValuePair> requestParameters = null;

    public static HttpDataTask obtain() {

        // Returns a new instance on every call.
        return new HttpDataTask();
    }

    public static HttpDataTask obtain(String uri) {

        HttpDataTask httpDataRequest = obtain();

        if (uri != null) {

            // The address is trimmed before the prefix check, so leading spaces do not hide a
            // "[charset]" prefix.
            uri = uri.trim();

            httpDataRequest.uri = uri;

            // "[charset]uri" 形式可指定编码
            if (uri.length() >= 2 && uri.charAt(0) == '[') {

                int end = uri.indexOf(']', 1);

                if (end != -1) {

                    httpDataRequest.uri = uri.substring(end + 1);

                    if (end > 1) {
                        httpDataRequest.charset = uri.substring(1, end);
                    }
                }
            }
        }

        return httpDataRequest;
    }

    public static HttpDataTask obtain(String uri, RequestMode requestMode) {

        HttpDataTask httpDataRequest = obtain(uri);
        httpDataRequest.requestMode = requestMode;

        return httpDataRequest;
    }

    public static HttpDataTask obtain(String uri, boolean post) {

        // false maps to AUTO; only AUTO and POST exist.
        return obtain(uri, post ? RequestMode.POST : RequestMode.AUTO);
    }

    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters) {

        HttpDataTask httpDataRequest = obtain(uri);
        httpDataRequest.parameters = parameters;

        return httpDataRequest;
    }

    public static HttpDataTask obtain(String uri, List<NameValuePair> parameters, CacheMode cacheMode) {

        HttpDataTask httpDataRequest = obtain(uri, parameters);
        httpDataRequest.cacheMode = cacheMode;

        return httpDataRequest;
    }

    public void recycle() {

        copy(EMPTY_HTTP_DATA_REQUEST);
    }

    /**
     * Public fields are assigned by reference, so the header array and parameter lists end up
     * shared with original. The working fields are always cleared, so the copy starts unprocessed.
     */
    public void copy(HttpDataTask original) {

        uri = original.uri;
        charset = original.charset;
        requestHeaders = original.requestHeaders;
        cacheMode = original.cacheMode;
        requestMode = original.requestMode;
        keyGenerator = original.keyGenerator;
        parameters = original.parameters;
        callback = original.callback;

        rawUri = null;
        requestUri = null;
        file = null;
        key = null;
        cache = null;
        resultType = null;
        lock = null;
        header = null;
        requestParameters = null;
    }

    /**
     * 请求参数 请求模式
     */
    public static enum RequestMode {
        AUTO,
        POST,
    }

    /**
     * 请求参数 缓存模式
     */
    public static enum CacheMode {
        /**
         * 只读取缓存
         */
        READ_CACHE_ONLY(true, false, true, false),

        /**
         * 只读取网络
         */
        READ_NETWORK_ONLY(false, true, false, false),

        /**
         * 当网络异常，则读取脏缓存，但实时更新缓存
         */
        READ_CACHE_ON_ERROR(true, true, true, true),

        /**
         * 读取缓存，实时更新缓存
         */
        READ_CACHE_IF_NEEDED(true, true, false, true),;

        /**
         * Constructor order is readCache, readNetwork, readCacheOnError, storeCache. So
         * READ_CACHE_IF_NEEDED reads both sources and stores without falling back on error, while
         * READ_CACHE_ONLY never reads the network and never stores.
         */
        public final boolean readCache;
        public final boolean readNetwork;
        public final boolean readCacheOnError;
        public final boolean storeCache;

        private CacheMode(boolean readCache, boolean readNetwork, boolean readCacheOnError, boolean storeCache) {

            this.readCache = readCache;
            this.readNetwork = readNetwork;
            this.readCacheOnError = readCacheOnError;
            this.storeCache = storeCache;
        }
    }

    /**
     * 缓存的Key生成器
     */
    public static interface KeyGenerator {

        /**
         * 根据请求地址和请求参数生成缓存Key
         */
        public String generate(HttpDataTask request);
    }

    public static final class DefaultKeyGenerator implements HttpDataTask.KeyGenerator {

        private static DefaultKeyGenerator INSTANCE = new DefaultKeyGenerator();

        private DefaultKeyGenerator() {

        }

        public static DefaultKeyGenerator getInstance() {

            return INSTANCE;
        }

        @Override
        public String generate(HttpDataTask request) {

            if (request.parameters == null || request.parameters.isEmpty()) {
                return String.valueOf(0) + request.uri;
            }

            StringBuilder sb = new StringBuilder(32);

            sb.append(0);
            sb.append(request.uri);
            sb.append('?');

            for (NameValuePair nameValuePair : request.parameters) {
                if (nameValuePair != null) {
                    sb.append(nameValuePair.getName()).append('=').append(nameValuePair.getValue()).append('&');
                }
            }

            return sb.toString();
        }
    }

    /**
     * HttpDataTask.KeyGenerator, 可过滤某些请求参数
     */
    public static final class FilterableKeyGenerator implements HttpDataTask.KeyGenerator {

        /**
         * Excluded parameter names, trimmed here and matched exactly against trimmed parameter
         * names.
         */
        private final HashSet<String> mExceptParams = new HashSet<String>();

        /**
         * 构建一个可过滤某些请求参数的缓存 Key 生成器 <br/>
         *
         * @param exceptParams 需从缓存Key中排除的参数 <br/>
         *                     {@link NameValuePair#getName()}
         */
        public FilterableKeyGenerator(String... exceptParams) {

            // A null array and null entries are ignored.
            if (exceptParams != null) {
                for (String exceptParam : exceptParams) {
                    if (exceptParam != null) {
                        mExceptParams.add(format(exceptParam.trim()));
                    }
                }
            }
        }

        @Override
        public String generate(HttpDataTask request) {

            final URI uri = request.requestUri;
            final List<NameValuePair> parameters = request.requestParameters;

            StringBuilder sb = new StringBuilder(32);

            String value = uri.getScheme();

            if (value != null) {
                sb.append(value).append(':');
            }

            // Opaque URIs such as "mailto:x" keep their scheme-specific part as it is, and no
            // parameters are appended.
            if (uri.isOpaque()) {

                sb.append(uri.getRawSchemeSpecificPart());

            } else {

                value = uri.getRawAuthority();
                if (value != null) {
                    sb.append("//").append(value);
                }

                value = uri.getRawPath();
                if (value != null) {
                    sb.append(value);
                }

                // The separator stays '?' until a query has been written, then becomes '&'.
                char prefix = '?';
                value = getRawQuery(uri);

                if (value != null) {
                    prefix = '&';
                    sb.append('?').append(value);
                }

                if (parameters != null) {
                    for (NameValuePair nameValuePair : parameters) {

                        if (nameValuePair == null) {
                            continue;
                        }

                        String name = nameValuePair.getName();

                        if (name == null) {
                            continue;
                        }

                        // Names are trimmed and blank ones skipped. Values are appended as they
                        // are, so a null value shows up as "null".
                        name = name.trim();

                        if (name.length() == 0) {
                            continue;
                        }

                        if (mExceptParams.contains(format(name))) {
                            continue;
                        }

                        sb.append(prefix).append(name).append('=').append(nameValuePair.getValue());
                        prefix = '&';
                    }
                }
            }

            value = uri.getRawFragment();

            if (value != null) {
                sb.append('#').append(value);
            }

            return sb.toString();
        }

        /**
         * Putting '&' in front means every parameter, the first included, can be matched as
         * "&name=", which stops a name from matching the tail of a longer one. Example:
         * "a=1&b=2&c=3" excluding "b" becomes "&a=1&c=3", and the method returns "a=1&c=3". Each
         * excluded name is searched for once.
         */
        private String getRawQuery(URI uri) {

            String query = uri.getRawQuery();

            if (!TextUtils.isEmpty(query)) {

                query = '&' + format(query.trim());

                String newQuery;

                for (String exParam : mExceptParams) {

                    exParam = '&' + exParam + '=';

                    int index = query.indexOf(exParam);

                    if (index >= 0) {

                        newQuery = null;
                        int end = query.indexOf('&', index + exParam.length());

                        if (index != 0) {
                            newQuery = concat(newQuery, query.substring(0, index).trim());
                        }

                        if (end != -1) {
                            newQuery = concat(newQuery, query.substring(end));
                        }

                        // Nothing left, or only "&", means every parameter was removed, so the URI
                        // gets no query part.
                        if (newQuery == null || newQuery.length() <= 1) {
                            return null;
                        }

                        query = newQuery;
                    }
                }

                // Drops the leading '&' added above.
                newQuery = query.substring(1).trim();

                if (newQuery.length() == 0) {
                    return null;
                }

                return newQuery;
            }

            return null;
        }

        private static String format(String text) {

            return text;
        }

        private static String concat(String src, String addon) {

            if (src == null) {
                return addon;
            }

            return src + addon;
        }
    }

    /**
     * Where a result came from. cache is true for every kind except NETWORK, and dirty only for
     * CACHE_ERROR; HttpDataResult copies both flags.
     */
    enum ResultType {

        NETWORK("NETWORK", false, false),
        CACHE("CACHE", false, true),
        CACHE_304("304 CACHE", false, true),
        CACHE_ERROR("DIRTY CACHE", true, true),

        ;

        /**
         * Display text such as "304 CACHE", separate from the constant's name().
         */
        final String name;
        final boolean dirty;
        final boolean cache;

        private ResultType(String name, boolean dirty, boolean cache) {

            this.cache = cache;
            this.dirty = dirty;
            this.name = name;
        }
    }
}
