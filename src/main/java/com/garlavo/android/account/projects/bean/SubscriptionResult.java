package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to a subscription request.
 */
public class SubscriptionResult extends BaseResult {

    public SubscriptionResult(AccountResponse response) {
        super(response);
    }
}
