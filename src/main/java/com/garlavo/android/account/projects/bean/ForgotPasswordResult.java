package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a forgot-password request; the code "passwordsent" means the mail went out.
 */
public class ForgotPasswordResult extends BaseResult {

    public ForgotPasswordResult(AccountResponse response) {
        super(response);
    }
}
