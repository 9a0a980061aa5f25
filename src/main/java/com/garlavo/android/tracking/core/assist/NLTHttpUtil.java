/*
 * Holds one shared OkHttpClient with 100-second connect and read timeouts. A network interceptor
 * stamps a User-Agent on each request. The client is built once, when getInstance or
 * getOkHttpClient is first called.
 */
package com.garlavo.android.tracking.core.assist;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * a singleton util for http operation
 * with {@link OkHttpClient}
 */
public class NLTHttpUtil {

    /**
     * JVM class initialization creates INSTANCE once, on first access, and is thread-safe.
     */
    private static class SingletonHolder {
        private static final NLTHttpUtil INSTANCE = new NLTHttpUtil();
    }

    public static NLTHttpUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static OkHttpClient getOkHttpClient() {
        return getInstance().mOkHttpClient;
    }

    private OkHttpClient mOkHttpClient;

    /**
     * 100 seconds
     */
    private final static int DEFAULT_TIMEOUT_MILLIS = 100 * 1000;

    /**
     * sets the user-agent header; defaults to "Android" if
     * the given user-agent is `null` or empty
     */
    private static class UserAgentInterceptor implements Interceptor {
        /**
         * The constructor is given the JVM "http.agent" property, and this default stays when that
         * value is null or empty.
         */
        private String mUserAgent = "Android";

        UserAgentInterceptor(String userAgent) {
            if (!TextUtils.isEmpty(userAgent)) {
                mUserAgent = userAgent;
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent the caller set. As a network interceptor it runs
            // for each network attempt.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", mUserAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    private NLTHttpUtil() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(NLTHttpUtil.DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(NLTHttpUtil.DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                // user agent header interceptor
                .addNetworkInterceptor(new UserAgentInterceptor(System
                        .getProperty("http.agent")));

        mOkHttpClient = builder.build();
    }
}
