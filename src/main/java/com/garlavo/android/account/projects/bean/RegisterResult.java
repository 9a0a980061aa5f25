package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a register request.
 */
public class RegisterResult extends BaseResult {

    public RegisterResult(AccountResponse response) {
        super(response);
    }
}
