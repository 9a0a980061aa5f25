package com.garlavo.android.account.common.bean;

import com.garlavo.android.common.parser.CommonParser;

/**
 * The billing answer of the account server (GET checkBillingUrl).
 */
public class BillingInfo implements CommonParser.IParsableObject {
}
