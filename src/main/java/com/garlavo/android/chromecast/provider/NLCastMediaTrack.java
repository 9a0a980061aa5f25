/*
 * Read-only description of one media track built from a JSON object. The constructor reads each
 * field with the opt getters, so a missing key gives an empty string, false, or null bitrates
 * instead of an exception. A null object leaves every field unset: null strings, false and null
 * bitrates.
 */
package com.garlavo.android.chromecast.provider;

import org.json.JSONArray;
import org.json.JSONObject;

public class NLCastMediaTrack {

    private String codecs;
    private String mimeType;
    private String language;
    private String name;
    private String role;
    private boolean enabled;
    /**
     * Null when the key is missing or the array is empty, never a zero-length array.
     */
    private int[] bitrates;

    public NLCastMediaTrack(JSONObject jsonObject) {
        if(jsonObject != null) {
            codecs = jsonObject.optString("codecs");
            mimeType = jsonObject.optString("mimeType");
            language = jsonObject.optString("language");
            name = jsonObject.optString("name");
            role = jsonObject.optString("role");
            enabled = jsonObject.optBoolean("enabled");
            bitrates = optIntArray(jsonObject, "bitrates");
        }
    }

    public String getCodecs() {
        return codecs;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int[] getBitrates() {
        return bitrates;
    }

    /**
     * Copies the JSON array element by element with optInt, so a value that cannot be read as a
     * number becomes 0, for example ["a", 500] gives [0, 500].
     */
    private int[] optIntArray(JSONObject jsonObject, String key) {
        int array[] = null;
        if(jsonObject != null && key != null) {
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if(jsonArray != null && jsonArray.length() > 0) {
                array = new int[jsonArray.length()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = jsonArray.optInt(i);
                }
            }
        }
        return array;
    }
}
