/*
 * Builds the account server's URLs and the form bodies posted to them. Each URL goes through
 * getSecureUrl, which prefixes the path with the locServer_Secure param of the stored config. The
 * post builders return new name-value lists: logout and device unlink send the token and device
 * id, while order and subscription send the price id and username. setAccountConfig must run
 * before the URLs are useful.
 */
package com.garlavo.android.account;

import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.account.common.bean.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The account server's URLs and post bodies. Every URL is built on locServer_Secure of the
 * account library config that the account service loaded (see setAccountConfig); before that
 * the URLs have no host.
 */
public final class AccountParams {

    private static final String S_KEY_LOC_SERVER_SECURE = "locServer_Secure";

    /**
     * Static, so one config serves every caller; until it is set, URLs are only paths.
     */
    private static AccountConfig sAccountConfig;

    public static void setAccountConfig(AccountConfig config) {
        sAccountConfig = config;
    }

    /**
     * With locServer_Secure set to S, the login URL is S followed by "/secure/login". With no
     * config, no params or no such key, the server part is empty and the path alone is returned.
     */
    private static String getSecureUrl(String path) {
        final HashMap<String, String> params = sAccountConfig == null ? null : sAccountConfig.getParams();
        final String server = params == null ? null : params.get(S_KEY_LOC_SERVER_SECURE);
        return (server == null ? "" : server) + path;
    }

    public static String getLoginUrl() {
        return getSecureUrl("/secure/login");
    }

    public static String getLogoutUrl() {
        return getSecureUrl("/secure/logout");
    }

    public static String getDeviceUnlinkUrl() {
        return getSecureUrl("/secure/unlink");
    }

    public static String getSessionPollUrl() {
        return getSecureUrl("/secure/sessionpoll");
    }

    public static String getForgotPasswordUrl(String username) {
        // The username is URL-encoded as UTF-8, so characters such as '@' and spaces form a valid
        // query value; null becomes an empty value.
        return getSecureUrl("/secure/forgotpassword?email=" + encode(username));
    }

    public static String getCheckUsernameUrl() {
        return getSecureUrl("/secure/checkusername");
    }

    public static String getChargeRegisterUrl() {
        return getSecureUrl("/secure/register");
    }

    public static String getOrderUrl() {
        return getSecureUrl("/secure/order");
    }

    public static String getCheckBillingUrl() {
        return getSecureUrl("/secure/billing");
    }

    /**
     * Logout and device unlink post the same token and device id body.
     */
    public static ArrayList<NameValuePair> getLogoutPost(String token, String deviceId) {
        return getTokenPost(token, deviceId);
    }

    public static ArrayList<NameValuePair> getDeviceUnlinkPost(String token, String deviceId) {
        return getTokenPost(token, deviceId);
    }

    public static ArrayList<NameValuePair> getCheckUsernamePost(String username) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("username", username));
        return postValues;
    }

    /**
     * userInfo must not be null; its username and password are posted with the device id.
     */
    public static ArrayList<NameValuePair> getRegisterPost(String deviceId, UserInfo userInfo) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("username", userInfo.getUsername()));
        postValues.add(new BasicNameValuePair("password", userInfo.getPassword()));
        postValues.add(new BasicNameValuePair("deviceid", deviceId));
        return postValues;
    }

    /**
     * Order and subscription post the same body of price id and username.
     */
    public static ArrayList<NameValuePair> getOrderPost(String priceId, UserInfo userInfo) {
        return getPricePost(priceId, userInfo);
    }

    public static ArrayList<NameValuePair> getSubscriptionPost(String priceId, UserInfo userInfo) {
        return getPricePost(priceId, userInfo);
    }

    private static ArrayList<NameValuePair> getTokenPost(String token, String deviceId) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("token", token));
        postValues.add(new BasicNameValuePair("deviceid", deviceId));
        return postValues;
    }

    /**
     * The keys are added in a fixed order: priceid, then username.
     */
    private static ArrayList<NameValuePair> getPricePost(String priceId, UserInfo userInfo) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("priceid", priceId));
        postValues.add(new BasicNameValuePair("username", userInfo.getUsername()));
        return postValues;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
