package com.garlavo.android.common.connection.util;

/**
 * Tidies the query of a URI built from a template: "?&" and "&&" collapse, and a trailing "?" or
 * "&" goes. For example "http://h/p?&a=1&&b=&" becomes "http://h/p?a=1&b=", or "http://h/p?a=1"
 * when empty parameters are dropped too.
 */
public final class ClearUriUtil {

    public static String clearUri(String uri) {
        return clearUri(uri, false);
    }

    /**
     * @param dropEmpty true also drops parameters with an empty value, such as "lids=".
     */
    public static String clearUri(String uri, boolean dropEmpty) {
        if (uri == null) {
            return null;
        }
        int q = uri.indexOf('?');
        if (q < 0) {
            return uri;
        }
        StringBuilder sb = new StringBuilder(uri.length());
        sb.append(uri, 0, q);
        char prefix = '?';
        for (String pair : uri.substring(q + 1).split("&")) {
            if (pair.length() == 0 || (dropEmpty && pair.endsWith("=") && pair.indexOf('=') == pair.length() - 1)) {
                continue;
            }
            sb.append(prefix).append(pair);
            prefix = '&';
        }
        return sb.toString();
    }
}
