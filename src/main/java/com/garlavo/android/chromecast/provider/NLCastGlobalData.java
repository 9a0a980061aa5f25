/*
 * Plain holder of the signed-in user's data that every cast item copies into its custom data. Only
 * jsessionid, nldc and username have setters. trackUsername, accessToken, userType and customData
 * have only getters in this class and read null until they are assigned.
 */
package com.garlavo.android.chromecast.provider;

import java.util.Map;

/**
 * The user data that NLCastBase copies into every provider's custom data: session cookies,
 * user names, token and type, plus any extra custom data.
 */
public class NLCastGlobalData {

    private String jsessionid;

    private String nldc;

    private String username;

    private String trackUsername;

    private String accessToken;

    private String userType;

    /**
     * Extra entries for the custom data; a null map means there are none to add.
     */
    private Map<String, Object> customData;

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public String getNldc() {
        return nldc;
    }

    public void setNldc(String nldc) {
        this.nldc = nldc;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTrackUsername() {
        return trackUsername;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * May be null: no extra custom data.
     */
    public Map<String, Object> getCustomData() {
        return customData;
    }

    @Override
    public String toString() {
        // The access token is left out, so logging an instance does not print it.
        return "NLCastGlobalData{" +
                "jsessionid='" + jsessionid + '\'' +
                ", nldc='" + nldc + '\'' +
                ", username='" + username + '\'' +
                ", trackUsername='" + trackUsername + '\'' +
                ", userType='" + userType + '\'' +
                ", customData=" + customData +
                '}';
    }
}
