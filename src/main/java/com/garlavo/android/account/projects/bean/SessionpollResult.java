package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;
import com.garlavo.android.common.util.ParseUtil;

/**
 * The answer to a session poll: whether the server still holds the session as logged in.
 */
public class SessionpollResult extends BaseResult {

    private final boolean isLoggedIn;

    public SessionpollResult(AccountResponse response) {
        super(response);
        isLoggedIn = ParseUtil.parseBoolean(response.getDataMap().get("isLoggedIn"));
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }
}
