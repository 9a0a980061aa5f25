/*
 * Holds text fragments from server error pages and from a JSON conversion failure message, kept as
 * constants for matching against error text.
 */
package com.garlavo.ahl.library.util;

public class ExceptionUtil {
    public static String ERROR_SERVER_DOWN_FAILED = "HTTP Status 404";
    public static String ERROR_JSON_CONVENT_FAILED = "Value <!DOCTYPE of type java.lang.String cannot be converted to JSONObject";
    public static final String EPG_NOT_FOUND_MARK_1 = "404 Not Found";
    public static final String EPG_NOT_FOUND_MARK_2 = "was not found on this server";
}
