package com.garlavo.android.account.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.common.parser.ServerResponseParser;
import com.garlavo.android.account.projects.base.AccountService;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.HttpDataTask;
import com.garlavo.android.common.parser.CommonConfigParser;
import com.garlavo.android.common.parser.DOMParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.DeviceUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.w3c.dom.NodeList;

/**
 * The account library's service: the account library config, the account server requests, the
 * stream URL of a publish point and the session time-out. Subclasses keep the account token.
 */
public abstract class BaseAccountService extends AccountService {

    private static final String S_BUNDLE_KEY_CONFIG = "com.garlavo.android.account.config";

    /**
     * True once initialize or restoreIfNeeded has run.
     */
    protected boolean mInitialized;

    private Context mContext;

    /**
     * @param isPhone the device kind; the account requests are the same for both.
     */
    public void initialize(Context context, boolean isPhone) {
        mContext = context.getApplicationContext();
        mInitialized = true;
    }

    /**
     * Reads the account library config (XML whose root's text children are the params) and takes
     * it. A config without params is refused.
     */
    public void loadAccountServerConfig(String url) throws GarlavoAccountException {
        final HashMap<String, String> params;
        try {
            params = CommonConfigParser.parse(url, null).getParams();
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
        if (params == null) {
            throw new GarlavoAccountException(new ParserException("The account config has no params: " + url));
        }
        final AccountConfig config = new AccountConfig();
        config.setParams(params);
        handleServerConfig(config);
    }

    /**
     * Null until a config was loaded or restored.
     */
    public AccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    /**
     * Sends the request to the network (POST when post values are given, else GET) and parses the
     * answer.
     */
    public AccountResponse getServerResponse(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        String result = null;
        try {
            final HttpDataTask task = HttpDataTask.obtain(url);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            task.parameters = post;
            result = HttpDataService.getRemoteData(task);
            return ServerResponseParser.parser(result);
        } catch (Exception e) {
            throw new GarlavoAccountException(e, result);
        }
    }

    /**
     * GETs url with the publish point's parameters and returns the stream URL of the answer,
     * {@code <result><path>STREAM_URL</path></result>}. The cause of the exception is the
     * connection error (the server answers 400 for an unknown id) or the parse error.
     */
    public String fetchStreamsUrl(String url, PublishPoint publishPoint) throws GarlavoAccountException {
        String result = null;
        try {
            final StringBuilder sb = new StringBuilder(url);
            char separator = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> param : publishPoint.getDefaultParams().entrySet()) {
                if (param.getValue() != null) {
                    sb.append(separator).append(param.getKey()).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            final HttpDataTask task = HttpDataTask.obtain(sb.toString());
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            result = HttpDataService.getRemoteData(task);
            final NodeList paths = DOMParser.parseFromXml(result).getElementsByTagName("path");
            final String path = paths.getLength() == 0 ? null : paths.item(0).getTextContent().trim();
            if (TextUtils.isEmpty(path)) {
                throw new ParserException("The publish point answer has no path.");
            }
            return path;
        } catch (Exception e) {
            throw new GarlavoAccountException(e, result);
        }
    }

    public abstract String getAccToken(Context context);

    public abstract void setAccToken(Context context, String token);

    public abstract void deleteToken(Context context);

    public boolean isHasToken(Context context) {
        return !TextUtils.isEmpty(getAccToken(context));
    }

    /**
     * This device's id as the account server knows it; a null context uses the context given to
     * initialize.
     */
    public String getDeviceId(Context context) {
        final Context ctx = context != null ? context : mContext;
        return ctx == null ? null : DeviceUtil.getDeviceId(ctx);
    }

    public void backup(Bundle bundle) {
        if (mAccountConfig != null) {
            bundle.putSerializable(S_BUNDLE_KEY_CONFIG, mAccountConfig.getParams());
        }
    }

    @SuppressWarnings("unchecked")
    public void restoreIfNeeded(Context context, Bundle bundle) {
        mContext = context.getApplicationContext();
        final HashMap<String, String> params = (HashMap<String, String>) bundle.getSerializable(S_BUNDLE_KEY_CONFIG);
        if (params != null) {
            final AccountConfig config = new AccountConfig();
            config.setParams(params);
            handleServerConfig(config);
        }
        mInitialized = true;
    }

    /**
     * The server no longer holds the session: the token and the session cookies go, so the app is
     * logged out.
     */
    public void doSessionTimeOut(Context context) {
        deleteToken(context);
        HttpDataService.clearCookies(true);
    }
}
