/*
 * Fetches or accepts JSON text, cleans it with formatJSJSON and parses it into org.json objects.
 * Each URL method checks the URL, fetches the text through HttpDataService and hands it to the
 * matching string method. org.json errors are wrapped in ParserException.
 */
package com.garlavo.android.common.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {

    public static Object parseFromUrl(String remoteUrl) throws ParserException, ConnectionException, NotFoundException {
        validateUrl(remoteUrl);
        final String remoteData = HttpDataService.getRemoteData(remoteUrl);
        return parseFromJSON(remoteData);
    }

    public static Object parseFromJSON(String jsonData) throws ParserException {
        try {
            // Accepts only an object or an array as the top-level value; a bare number or string
            // such as 42 is rejected.
            final Object jsonObject = new JSONTokener(formatJSJSON(jsonData)).nextValue();
            if (!(jsonObject instanceof JSONObject) && !(jsonObject instanceof JSONArray)) {
                throw new ParserException("Error JSON format: " + jsonData);
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new ParserException("Error JSON format: " + jsonData, e);
        }
    }

    public static JSONObject parseObjectFromUrl(String remoteUrl) throws ParserException, ConnectionException, NotFoundException {
        validateUrl(remoteUrl);
        final String remoteData = HttpDataService.getRemoteData(remoteUrl);
        return parseObjectFromJSON(remoteData);
    }

    /**
     * Null or blank input fails inside formatJSJSON with its own message before org.json is
     * called.
     */
    public static JSONObject parseObjectFromJSON(String jsonData) throws ParserException {
        try {
            return new JSONObject(formatJSJSON(jsonData));
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }

    public static JSONArray parseArrayFromUrl(String remoteUrl) throws ParserException, ConnectionException, NotFoundException {
        validateUrl(remoteUrl);
        final String remoteData = HttpDataService.getRemoteData(remoteUrl);
        return parseArrayFromJSON(remoteData);
    }

    public static JSONArray parseArrayFromJSON(String jsonData) throws ParserException {
        try {
            return new JSONArray(formatJSJSON(jsonData));
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }

    /**
     * Format js code in order to be a json.
     *
     * @param jsonData Json data (js) waiting for formatting.
     * @return The json data formatted.
     * @throws ParserException This exception will be thrown if the param is empty or null.
     */
    public static String formatJSJSON(String jsonData) throws ParserException {
        if (jsonData == null) {
            throw new ParserException("JSON data cannot be null.");
        }

        jsonData = jsonData.trim();
        final int length = jsonData.length();
        if (length <= 0) {
            throw new ParserException("JSON data cannot be empty.");
        }

        // Index of the first '=' seen before any '{' or quote, or -1 when there is none.
        int start = -1;
        char c;
        for (int i = 0; i < length; i++) {
            c = jsonData.charAt(i);
            if (c == '=') {
                start = i;
                break;
            } else if (c == '{' || c == '\'' || c == '"') {
                break;
            }
        }

        // Strip a leading "name =" assignment and a trailing semicolon.
        if (start >= 0) {
            // For var data = {"a":1}; the '=' sits at index 9, so the text becomes {"a":1}; and
            // then {"a":1}.
            jsonData = jsonData.substring(start + 1).trim();
            // The semicolon is removed only when an assignment prefix was found; text such as
            // {"a":1}; without one keeps it.
            if (jsonData.endsWith(";")) {
                jsonData = jsonData.substring(0, jsonData.length() - 1).trim();
            }
        }

        return jsonData;
    }

    private static void validateUrl(String url) throws ParserException {
        if (url == null || url.length() == 0) {
            throw new ParserException("URL cannot be null or empty.");
        }
    }
}
