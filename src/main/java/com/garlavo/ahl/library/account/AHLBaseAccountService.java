/*
 * Runs the account calls (login by password or stored token, logout, device unlink, session poll,
 * registration, ordering, subscription, billing) against the account server and turns each
 * AccountResponse into a result bean. Most methods pick a URL and a post list from AccountParams
 * or the builders at the bottom, send them through getServerResponse, and return null when that
 * yields no response. Two pieces of state are shared: mLoginResult, which login and loginByToken
 * set and which logout and session timeout clear, and the token in shared preferences, saved on a
 * successful password login and removed on logout or a failed token login. The logout overloads
 * send an unlink request before the logout request, and backup and restoreIfNeeded carry
 * mLoginResult across a Bundle.
 */
package com.garlavo.ahl.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.android.account.AccountParams;
import com.garlavo.android.account.common.BaseAccountService;
import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.account.common.bean.BillingInfo;
import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.android.account.common.bean.UserInfo;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.common.parser.ServerResponseParser;
import com.garlavo.android.account.projects.bean.CheckUsernameResult;
import com.garlavo.android.account.projects.bean.ForgotPasswordResult;
import com.garlavo.android.account.projects.bean.LogoutResult;
import com.garlavo.android.account.projects.bean.OrderResult;
import com.garlavo.android.account.projects.bean.RegisterResult;
import com.garlavo.android.account.projects.bean.SessionpollResult;
import com.garlavo.android.account.projects.bean.SubscriptionResult;
import com.garlavo.android.account.projects.bean.UnlinkResult;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.HttpDataTask;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Account service that keeps the last login result in memory and the account token in shared
 * preferences. Every request goes through getServerResponse, so all calls are network-only and can
 * throw GarlavoAccountException.
 */
public class AHLBaseAccountService extends BaseAccountService {

    /**
     * File name and key for the saved token; changing either makes a token saved under the old
     * name unreadable, so loginByToken would return null.
     */
    private static final String S_SHAREDPREFERENCES_NAME = "Account_SharedPreferences_Saver_Name";
    private static final String S_SHAREDPREFERENCES_KEY_TOKEN = "Account_SharedPreferences_Saver_Key_Name_Token";

    /**
     * Read from ConfigManager on the first call to getLocServerSecure and kept for the process,
     * shared by every instance.
     */
    private static String sLocServerSecure;

    /**
     * Last parsed login response: null before any login and after a "logout" code or a session
     * timeout, but also replaced by a failed login response, which isLogin then reports as not
     * logged in.
     */
    private AHLLoginResult mLoginResult;

    @Override
    public void backup(Bundle bundle) {
        super.backup(bundle);
        // Only a non-null result is stored, so after restoring from such a bundle mLoginResult
        // reads back as null.
        if (mLoginResult != null) {
            bundle.putParcelable("com.garlavo.android.account.loginresult", mLoginResult);
        }
    }

    @Override
    public void restoreIfNeeded(Context context, Bundle bundle) {
        // Restores only when the base class is not yet initialized and a bundle exists, so live
        // state is never overwritten by an older bundle.
        if (!mInitialized && bundle != null) {
            super.restoreIfNeeded(context, bundle);
            // The cast holds because backup stores an AHLLoginResult under this same key.
            mLoginResult = (AHLLoginResult) bundle.getParcelable("com.garlavo.android.account.loginresult");
        }
    }

    public boolean isLogin() {
        // Only the exact code "loginsuccess" counts; a stored failure response, for example code
        // "loginfailed", gives false.
        return mLoginResult != null && "loginsuccess".equals(mLoginResult.getCode());
    }

    public AHLLoginResult getLoginResult() {
        return mLoginResult;
    }

    @Override
    public void doSessionTimeOut(final Context context) {
        super.doSessionTimeOut(context);
        // Dropping the in-memory result after the base timeout handling makes isLogin return false
        // from now on.
        mLoginResult = null;
    }

    public String fetchStreamsUrl(final PublishPoint publishPoint) throws GarlavoAccountException {
        return super.fetchStreamsUrl(getPublishPointUrl(), publishPoint);
    }

    /**
     * Makes a network call; returns true and runs the timeout handling only when the server
     * answered and reports the user as not logged in, while a null result gives false.
     */
    public boolean isSessionPollTimeOut(final Context context) throws GarlavoAccountException {
        final SessionpollResult result = checkSessionpoll();
        return isSessionPollTimeOut(context, result);
    }

    private boolean isSessionPollTimeOut(final Context context, final SessionpollResult result) {
        boolean flag = false;
        if (result != null && !result.isLoggedIn()) {
            doSessionTimeOut(context);
            flag = true;
        }
        return flag;
    }

    public SessionpollResult checkSessionpoll() throws GarlavoAccountException {
        final SessionpollResult result;
        // Session poll sends no post parameters.
        final AccountResponse res = getServerResponse(getSessionPollUrl(), null);
        if (res != null) {
            result = new SessionpollResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public ForgotPasswordResult forgotPassword(final String email) throws GarlavoAccountException {
        final ForgotPasswordResult result;
        // The email goes into the URL itself; no post body is sent.
        final AccountResponse res = getServerResponse(getForgotPasswordUrl(email), null);
        if (res != null) {
            result = new ForgotPasswordResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public AHLLoginResult login(final Context context, final String userName, final String password) throws GarlavoAccountException {
        final String deviceId = getDeviceId(context);
        return login(context, getLoginUrl(), getLoginPost(userName, password, deviceId));
    }

    public AHLLoginResult login(final Context context, final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final AHLLoginResult result;

        // Stored cookies are cleared before the request, so the login does not go out with cookies
        // from an earlier session.
        HttpDataService.clearCookies(true);
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            // The in-memory result is replaced even when login fails. The token is saved only for
            // "loginsuccess" with a non-empty token, so a success carrying an empty token leaves
            // isLogin true but gives loginByToken nothing to use later.
            mLoginResult = new AHLLoginResult(res);
            final String code = mLoginResult.getCode();
            final String token = mLoginResult.getToken();
            if ("loginsuccess".equals(code) && !TextUtils.isEmpty(token)) {
                setAccToken(context, token);
            }
            result = mLoginResult;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Static, so the first non-null context creates it and every instance and later context reuses
     * the same preferences object.
     */
    private static SharedPreferences mShare;

    private SharedPreferences getSharePreferences(Context context) {
        // Returns null only when the context is null.
        SharedPreferences share = null;
        if (context != null) {
            if (mShare == null) {
                mShare = context.getSharedPreferences(
                        S_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE
                );
            }
            share = mShare;
        }
        return share;
    }

    @Override
    public void deleteToken(final Context context) {
        // Writing null through the editor removes the key, so getAccToken afterwards returns null.
        setAccToken(context, null);
    }

    @Override
    public String getAccToken(final Context context) {
        // Null when the context is null or no token has been saved.
        String token = null;
        if (context != null) {
            final SharedPreferences share = getSharePreferences(context);
            if (share != null) {
                token = share.getString(S_SHAREDPREFERENCES_KEY_TOKEN, null);
            }
        }
        return token;
    }

    @Override
    public void setAccToken(final Context context, final String token) {
        if (context != null) {
            final SharedPreferences share = getSharePreferences(context);
            if (share != null) {
                final SharedPreferences.Editor editor = share.edit();
                if (editor != null) {
                    editor.putString(S_SHAREDPREFERENCES_KEY_TOKEN, token);
                    // commit writes synchronously on the calling thread; its boolean result is not
                    // checked.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Any failure, including network and parse errors, is rethrown as GarlavoAccountException
     * carrying the raw response text. That text is null if the request itself failed.
     */
    @Override
    public AccountResponse getServerResponse(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        // Account requests always go to the network, never to the cache.
        String result = null;
        // result is assigned before parsing, so a parser failure still hands the raw text to the
        // exception.
        AccountResponse response;

        try {
            HttpDataTask task = HttpDataTask.obtain(url);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;
            task.parameters = post;

            SettingsUtil.blockBypass();
            result = HttpDataService.getRemoteData(task);
            response = ServerResponseParser.parser(result);
        } catch (Exception e) {
            throw new GarlavoAccountException(e, result);
        }
        return response;
    }

    /**
     * With no saved token, returns null without any network call.
     */
    public AHLLoginResult loginByToken(final Context context) throws GarlavoAccountException {
        final String token = getAccToken(context);
        return TextUtils.isEmpty(token) ? null : loginByToken(context, getLoginUrl(), getLoginByTokenPost(token, getDeviceId(context)));
    }

    public AHLLoginResult loginByToken(final Context context, final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final AHLLoginResult result;

        // Unlike password login, cookies are not cleared and the token is not saved again on
        // success.
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            mLoginResult = new AHLLoginResult(res);
            final String code = mLoginResult.getCode();
            // Any code other than "loginsuccess" deletes the saved token, so the next loginByToken
            // returns null instead of retrying the same token.
            if (!"loginsuccess".equals(code)) {
                deleteToken(context);
            }
            result = mLoginResult;
        } else {
            result = null;
        }
        return result;
    }

    @Deprecated
    public UnlinkResult deviceUnlink(Context context) throws GarlavoAccountException {
        // Goes through logoutOlder, which sends an unlink request and then a logout request.
        return logoutOlder(context);
    }

    public UnlinkResult unlinkDevice(final Context context) throws GarlavoAccountException {
        // The token may be null when none is saved; it is passed on as is.
        return unlinkDevice(getDeviceUnlinkUrl(), getDeviceUnlinkPost(getAccToken(context), getDeviceId(context)));
    }

    public UnlinkResult unlinkDevice(final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final UnlinkResult result;
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new UnlinkResult(res);
        } else {
            result = null;
        }
        return result;
    }

    @Deprecated
    private UnlinkResult logoutOlder(final Context context) throws GarlavoAccountException {
        final UnlinkResult result;
        final UnlinkResult res = unlinkDevice(context);
        // The token is read after the unlink call, which does not change the saved token.
        final AccountResponse logoutRes = getServerResponse(getLogoutUrl(), getLogoutPost(getAccToken(context), getDeviceId(context)));
        if (logoutRes != null) {
            final LogoutResult logoutResult = new LogoutResult(logoutRes);
            if (TextUtils.equals(logoutResult.getCode(), "logout")) {
                deleteToken(context);
                // This path uses the no-argument clearCookies, unlike logout, which passes true.
                HttpDataService.clearCookies();
                result = res;
                mLoginResult = null;
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    public LogoutResult logout(final Context context) throws GarlavoAccountException {
        return logout(context, getLogoutUrl(), getLogoutPost(getAccToken(context), getDeviceId(context)));
    }

    /**
     * The post list is built by the caller before unlinkDevice runs. If the unlink request throws
     * GarlavoAccountException, it propagates and no logout request is sent.
     */
    public LogoutResult logout(final Context context, final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final LogoutResult result;
        // Unlink first. It is independent with logout, whatever what it responds.
        unlinkDevice(context);

        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new LogoutResult(res);
            // Only the code "logout" clears the token, cookies and in-memory result; other codes
            // are returned with login state left as it was, so isLogin stays unchanged.
            if (TextUtils.equals(result.getCode(), "logout")) {
                deleteToken(context);
                HttpDataService.clearCookies(true);
                mLoginResult = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    public CheckUsernameResult checkUsername(final String email) throws GarlavoAccountException {
        return checkUsername(getCheckUsernameUrl(), getCheckUsernamePost(email));
    }

    public CheckUsernameResult checkUsername(final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final CheckUsernameResult result;
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new CheckUsernameResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public RegisterResult register(final UserInfo userInfo) throws GarlavoAccountException {
        // Registration uses the charge-register URL, the same one getRegisterUrl returns.
        return register(getChargeRegisterUrl(), getRegisterPost(getDeviceId(null), userInfo));
    }

    public RegisterResult register(final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final RegisterResult result;

        // Cookies are cleared before registering, as in password login.
        HttpDataService.clearCookies(true);

        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new RegisterResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public OrderResult order(String priceId, UserInfo userInfo) throws GarlavoAccountException {
        return order(getOrderUrl(), getOrderPost(priceId, userInfo));
    }

    public OrderResult order(String url, ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final OrderResult result;
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new OrderResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public SubscriptionResult subscription(final String priceId, final UserInfo userInfo) throws GarlavoAccountException {
        // Subscription posts to the same charge-register URL as register.
        return subscription(getChargeRegisterUrl(), getSubscriptionPost(priceId, userInfo));
    }

    public SubscriptionResult subscription(final String url, final ArrayList<NameValuePair> post) throws GarlavoAccountException {
        final SubscriptionResult result;
        final AccountResponse res = getServerResponse(url, post);
        if (res != null) {
            result = new SubscriptionResult(res);
        } else {
            result = null;
        }
        return result;
    }

    public BillingInfo getBillingInfo() throws GarlavoAccountException {
        return getBillingInfo(getCheckBillingUrl());
    }

    /**
     * Billing skips getServerResponse. The reply is parsed by CommonParser into a new BillingInfo,
     * SettingsUtil.blockBypass is not called, and a failure is wrapped without the raw response
     * text.
     */
    public BillingInfo getBillingInfo(final String url) throws GarlavoAccountException {
        try {
            final BillingInfo billingInfo = new BillingInfo();

            HttpDataTask task = HttpDataTask.obtain(url);
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.AUTO;

            final BillingInfo info = CommonParser.parseFromString(HttpDataService.getRemoteData(task), billingInfo);
            return info;
        } catch (Exception e) {
            throw new GarlavoAccountException(e);
        }
    }

    protected String getCheckBillingUrl() {
        return AccountParams.getCheckBillingUrl();
    }

    protected String getChargeRegisterUrl() {
        return AccountParams.getChargeRegisterUrl();
    }

    protected String getCheckUsernameUrl() {
        return AccountParams.getCheckUsernameUrl();
    }

    protected String getSessionPollUrl() {
        return AccountParams.getSessionPollUrl();
    }

    protected String getLoginUrl() {
        return AccountParams.getLoginUrl();
    }

    protected String getPublishPointUrl() {
        // The URL is the configured secure server value followed by "/servlets/publishpoint".
        return getLocServerSecure() + "/servlets/publishpoint";
    }

    protected String getLocServerSecure() {
        if (sLocServerSecure == null) {
            sLocServerSecure = ConfigManager.getValue("locServer_Secure");
        }
        return sLocServerSecure;
    }

    protected String getLogoutUrl() {
        return AccountParams.getLogoutUrl();
    }

    protected String getDeviceUnlinkUrl() {
        return AccountParams.getDeviceUnlinkUrl();
    }

    protected String getRegisterUrl() {
        return AccountParams.getChargeRegisterUrl();
    }

    protected String getOrderUrl() {
        return AccountParams.getOrderUrl();
    }

    protected String getForgotPasswordUrl(String username) {
        return AccountParams.getForgotPasswordUrl(username);
    }

    protected ArrayList<NameValuePair> getSubscriptionPost(String priceId, UserInfo userInfo) {
        return AccountParams.getSubscriptionPost(priceId, userInfo);
    }

    /**
     * Sends five fields: the device type comes from config and "nosublink" is always "true".
     */
    public ArrayList<NameValuePair> getLoginPost(String username, String password, String deviceId) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("username", username));
        postValues.add(new BasicNameValuePair("password", password));
        postValues.add(new BasicNameValuePair("devicetype", ConfigManager.getValue("deviceType")));
        postValues.add(new BasicNameValuePair("deviceid", deviceId));
        postValues.add(new BasicNameValuePair("nosublink", "true"));
        return postValues;
    }

    /**
     * Unlike the password login post, this one carries no devicetype field.
     */
    public ArrayList<NameValuePair> getLoginByTokenPost(final String token, final String deviceId) {
        final ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
        postValues.add(new BasicNameValuePair("token", token));
        postValues.add(new BasicNameValuePair("deviceid", deviceId));
        postValues.add(new BasicNameValuePair("nosublink", "true"));
        return postValues;
    }

    public ArrayList<NameValuePair> getLogoutPost(String token, String deviceId) {
        return AccountParams.getLogoutPost(token, deviceId);
    }

    public ArrayList<NameValuePair> getDeviceUnlinkPost(String token, String deviceId) {
        return AccountParams.getDeviceUnlinkPost(token, deviceId);
    }

    public ArrayList<NameValuePair> getCheckUsernamePost(String username) {
        return AccountParams.getCheckUsernamePost(username);
    }

    public ArrayList<NameValuePair> getRegisterPost(String deviceId, UserInfo userInfo) {
        return AccountParams.getRegisterPost(deviceId, userInfo);
    }

    public ArrayList<NameValuePair> getOrderPost(String priceId, UserInfo userInfo) {
        return AccountParams.getOrderPost(priceId, userInfo);
    }

}
