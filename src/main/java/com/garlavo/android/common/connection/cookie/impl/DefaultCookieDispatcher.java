/*
 * Dispatches every cookie to type 1, whatever its name or domain.
 */
package com.garlavo.android.common.connection.cookie.impl;

import com.garlavo.android.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class DefaultCookieDispatcher implements CookieDispatcher {

    @Override
    public int dispatch(Cookie cookie) {
        return 1;
    }
}
