/*
 * Carries the application configuration as a tree of nested AppConfig_* sections plus a few
 * top-level flags and strings. Besides storage, its main job is merge, an override of the
 * AdvanceConfig hook. merge flattens selected section values into a flat String map under fixed
 * keys. It first creates an empty section for any that is null, so the map always receives those
 * keys. toString renders most of the tree as a JSON-like string by embedding each section's own
 * toString.
 */
package com.garlavo.ahl.library.bean.appconfig;

import com.garlavo.ahl.library.component.AdvanceConfigParser;
import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;
import java.util.HashMap;

public class AppConfig extends AdvanceConfigParser.AdvanceConfig implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = 5577924199749972439L;

    private AppConfig_HighlightsIds highlightsIds;
    /**
     * logging, useAirPlay, pollInterval, gaa and enc are never copied by merge; they are reachable
     * only through their getters, and all but pollInterval also appear in toString as quoted
     * scalars.
     */
    private boolean logging;
    private boolean useAirPlay;
    private AppConfig_AppURL appURL;
    private AppConfig_Geo geo;
    private AppConfig_Messages messages;
    private AppConfig_PollInterval pollInterval;
    private AppConfig_App app;
    private AppConfig_Qos qos;
    private String gaa;
    private boolean enc;
    private AppConfig_ExternalURL externalURL;

    public AppConfig(){

    }


    public AppConfig_HighlightsIds getHighlightsIds() {
        return highlightsIds;
    }

    public void setHighlightsIds(AppConfig_HighlightsIds highlightsIds) {
        this.highlightsIds = highlightsIds;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isLogging() {
        return logging;
    }

    public void setUseAirPlay(boolean useAirPlay) {
        this.useAirPlay = useAirPlay;
    }

    public boolean isUseAirPlay() {
        return useAirPlay;
    }

    public void setAppURL(AppConfig_AppURL appURL) {
        this.appURL = appURL;
    }

    public AppConfig_AppURL getAppURL() {
        return appURL;
    }

    public void setGeo(AppConfig_Geo geo) {
        this.geo = geo;
    }

    public AppConfig_Geo getGeo() {
        return geo;
    }

    public void setMessages(AppConfig_Messages messages) {
        this.messages = messages;
    }

    public AppConfig_Messages getMessages() {
        return messages;
    }

    public void setPollInterval(AppConfig_PollInterval pollInterval) {
        this.pollInterval = pollInterval;
    }

    public AppConfig_PollInterval getPollInterval() {
        return pollInterval;
    }

    public void setApp(AppConfig_App app) {
        this.app = app;
    }

    public AppConfig_App getApp() {
        return app;
    }

    public void setQos(AppConfig_Qos qos) {
        this.qos = qos;
    }

    public AppConfig_Qos getQos() {
        return qos;
    }

    public void setGaa(String gaa) {
        this.gaa = gaa;
    }

    public String getGaa() {
        return gaa;
    }

    public void setEnc(boolean enc) {
        this.enc = enc;
    }

    public boolean isEnc() {
        return enc;
    }

    public void setExternalURL(AppConfig_ExternalURL externalURL) {
        this.externalURL = externalURL;
    }

    public AppConfig_ExternalURL getExternalURL() {
        return externalURL;
    }

    /**
     * Order matters: mergeSpecial runs first, then every put below replaces any value already in
     * params under the same key, because HashMap.put overwrites existing entries.
     */
    @Override
    protected void merge(HashMap<String, String> params, HashMap<String, HashMap<String, String>> special) {
        mergeSpecial(params, special);

        // Each null section is replaced by a fresh empty instance that is kept in the field, so
        // after merge the section getters no longer return null. The empty instance yields null
        // strings, and those nulls are still put into params as values.
        if(highlightsIds==null) {
            highlightsIds = new AppConfig_HighlightsIds();
        }
        params.put("vodId", highlightsIds.getVodId());
        params.put("highlightsId", highlightsIds.getHighlightsId());

        if(messages==null) {
            messages=new AppConfig_Messages();
        }
        params.put("sysAlertMsg", messages.getSysAlertMsg());
        params.put("introMsg", messages.getIntroMsg());
        // The version is published under introMsg_version, a key spelled differently from the
        // field introMsgVersion.
        params.put("introMsg_version", messages.getIntroMsgVersion());

        if(geo==null){
            geo=new AppConfig_Geo();
        }
        // The key differs from the getter name: validCountries is published as validCountriesFGOW.
        params.put("validCountriesFGOW", geo.getValidCountries());
        params.put("validCountryMsg", geo.getValidCountryMsg());


        if(appURL==null){
            appURL=new AppConfig_AppURL();
        }

        params.put("locDLServer", appURL.getLocDLServer());
        params.put("locSchedule", appURL.getLocSchedule());
        params.put("locScoreboard", appURL.getLocScoreboard());
        params.put("locHighlights", appURL.getLocHighlights());
        params.put("locRelated", appURL.getLocRelated());
        params.put("locImgServer", appURL.getLocImgServer());
        params.put("locTeamLogoServer", appURL.getLocTeamLogoServer());

        if(app==null){
            app=new AppConfig_App();
        }
        // The boolean is turned into text by concatenating it with an empty string, so an app
        // section created empty above gives isValid the value "false".
        params.put("isValid", app.isEnable() + "");
        params.put("invalidTitle", app.getInvalidTitle());
        params.put("invalidMessage", app.getInvalidMessage());
        params.put("invalidLink", app.getInvalidLink());

        if(qos==null){
            qos=new AppConfig_Qos();
        }
        params.put("qosEnable", qos.isEnable() + "");
        params.put("qosServer", qos.getServer());
        params.put("qosSiteID", qos.getSiteID());
        // The int period becomes text the same way, so an unset QoS section yields "0".
        params.put("qosPeriodTime", qos.getPeriodTime() + "");
        // This is the only key guarded against null: when productID is unset, any qosProductID
        // already in params is kept rather than overwritten with null.
        if(qos.getProductID()!=null) {
            params.put("qosProductID", qos.getProductID());
        }
        if(externalURL == null) {
            externalURL = new AppConfig_ExternalURL();
        }
        params.put("tos", externalURL.getTos());
        params.put("privacy", externalURL.getPrivacy());
        params.put("faq", externalURL.getFaq());
        params.put("locHighlightsBannerImage", externalURL.getLocHighlightsBannerImage());
        params.put("locHighlightsBannerLink", externalURL.getLocHighlightsBannerLink());
        params.put("locHighlightsPageImage", externalURL.getLocHighlightsPageImage());
        params.put("locHighlightsPageLink", externalURL.getLocHighlightsPageLink());
        params.put("videoUnavailable", externalURL.getVideoUnavailable());
    }

    /**
     * Builds a JSON-like string. Scalar fields are wrapped in quotes, so a false flag appears as
     * "false", and a null gaa appears as "null" inside the quotes. Sections are inserted bare
     * through arrToString, so a null section becomes the unquoted word null. highlightsIds is not
     * part of the output.
     */
    public String toString(){
        String logging01 = "\"logging\" : \"" + this.logging + "\",";
        String useAirPlay02 = "\"useAirPlay\" : \"" + this.useAirPlay + "\",";
        String appURL03 = "\"appURL\" : " + arrToString(this.appURL) + ",";
        String geo04 = "\"geo\" : " + arrToString(this.geo) + ",";
        String messages05 = "\"messages\" : " + arrToString(this.messages) + ",";
        String pollInterval06 = "\"pollInterval\" : " + arrToString(this.pollInterval) + ",";
        String app07 = "\"app\" : " + arrToString(this.app) + ",";
        String qos08 = "\"qos\" : " + arrToString(this.qos) + ",";
        String gaa09 = "\"gaa\" : \"" + this.gaa + "\",";
        String enc10 = "\"enc\" : \"" + this.enc + "\",";
        // This is the last entry, so it has no trailing comma before the closing brace.
        String externalURL11 = "\"externalURL\" : " + arrToString(this.externalURL);

        String result = "{"+logging01+useAirPlay02+appURL03+geo04+messages05+pollInterval06+app07+qos08+gaa09+enc10+externalURL11+"}";

        return result;
    }

    /**
     * Concatenating with an empty string calls toString on a non-null object and gives the text
     * null for a null one, so callers need no null check.
     */
    private String arrToString(Object obj){
        return "" + obj;
    }
}
