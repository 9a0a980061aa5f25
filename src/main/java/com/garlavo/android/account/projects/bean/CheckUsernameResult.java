package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a user name check.
 */
public class CheckUsernameResult extends BaseResult {

    public CheckUsernameResult(AccountResponse response) {
        super(response);
    }
}
