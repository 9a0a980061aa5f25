package com.garlavo.android.account.projects.base;

import com.garlavo.android.account.AccountParams;
import com.garlavo.android.account.common.bean.AccountConfig;
import com.garlavo.android.common.util.ParseUtil;

import java.util.HashMap;

/**
 * The root of the account services. The app's own service (for AHL, AHLAccountService) extends
 * it, and every instance registers itself on construction, so getInstance() answers for the
 * service the app is really using.
 */
public abstract class AccountService {

    private static AccountService sInstance;

    protected AccountConfig mAccountConfig;

    protected AccountService() {
        sInstance = this;
    }

    /**
     * The account service created last, or null while the app has created none.
     */
    public static AccountService getInstance() {
        return sInstance;
    }

    public abstract boolean isLogin();

    /**
     * Takes the account library config: the account URLs are built from it from now on.
     */
    public void handleServerConfig(AccountConfig config) {
        mAccountConfig = config;
        AccountParams.setAccountConfig(config);
    }

    public boolean isUseGeoCoord() {
        return isConfigEnabled("useGeoCoord");
    }

    public boolean isUseTestGeo() {
        return isConfigEnabled("useTestGeo");
    }

    private boolean isConfigEnabled(String key) {
        final HashMap<String, String> params = mAccountConfig == null ? null : mAccountConfig.getParams();
        return params != null && ParseUtil.parseBoolean(params.get(key));
    }
}
