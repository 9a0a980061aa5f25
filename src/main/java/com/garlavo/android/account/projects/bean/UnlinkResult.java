package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a device unlink.
 */
public class UnlinkResult extends BaseResult {

    public UnlinkResult(AccountResponse response) {
        super(response);
    }
}
