package com.garlavo.android.common.connection.cookie;

import org.apache.http.cookie.Cookie;

/**
 * Sorts cookies into numbered types, so that HttpDataService can clear some types and keep others.
 */
public interface CookieDispatcher {

    int dispatch(Cookie cookie);
}
