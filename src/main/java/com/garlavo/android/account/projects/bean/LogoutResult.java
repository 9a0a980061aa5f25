package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a logout; the code "logout" means the session ended.
 */
public class LogoutResult extends BaseResult {

    public LogoutResult(AccountResponse response) {
        super(response);
    }
}
