package com.garlavo.android.account.projects.bean;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The answer to an order request.
 */
public class OrderResult extends BaseResult {

    public OrderResult(AccountResponse response) {
        super(response);
    }
}
