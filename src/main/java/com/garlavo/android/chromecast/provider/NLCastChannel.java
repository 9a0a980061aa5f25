/*
 * Describes a channel: adds the EPG show name, show time and description to the base fields. Its
 * conversion marks the provider as live when publish-point params exist and hold no "st" value,
 * and tags the app data with paramsType "channel".
 */
package com.garlavo.android.chromecast.provider;

import android.text.TextUtils;

import java.util.Map;

public class NLCastChannel extends NLCastBase {

    public static final String PARAMS_TYPE = "channel";

    private String epgShowName;

    private String epgShowTime;

    private String description;

    public NLCastChannel() {
        super();
    }

    @Override
    public NLCastProvider toCastProvider() {
        NLCastProvider provider = super.toCastProvider();
        provider.setEpgShowName(epgShowName);
        provider.setEpgShowTime(epgShowTime);
        provider.setDescription(description);

        Map<String, String> pptParams = provider.getPptParams();
        // For example, ppt params {} or {"st": ""} give live true; params with a non-empty "st"
        // give false; no ppt params at all also give false.
        provider.setLive(pptParams != null && TextUtils.isEmpty(pptParams.get("st")));
        // Put after the base conversion has added this item's app data, so this entry is written
        // last.
        provider.putAppDataParams("paramsType", PARAMS_TYPE);
        return provider;
    }

    public String getEpgShowName() {
        return epgShowName;
    }

    public void setEpgShowName(String epgShowName) {
        this.epgShowName = epgShowName;
    }

    public String getEpgShowTime() {
        return epgShowTime;
    }

    public void setEpgShowTime(String epgShowTime) {
        this.epgShowTime = epgShowTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "NLCastChannel{" +
                "epgShowName='" + epgShowName + '\'' +
                ", epgShowTime='" + epgShowTime + '\'' +
                ", description='" + description + '\'' +
                "} " + super.toString();
    }
}
