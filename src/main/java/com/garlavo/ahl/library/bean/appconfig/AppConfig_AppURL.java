/*
 * Holds the app URL section as eight location strings. AppConfig.merge copies seven of them into
 * its parameter map under keys equal to the field names, leaving out locChangeLocale. toString
 * also lists seven entries: it includes locChangeLocale but not locTeamLogoServer. All fields stay
 * null until set.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_AppURL implements Serializable {

    private static final long serialVersionUID = 9054899870836939469L;

    /**
     * An unset field is still published by merge as a null value, which replaces any earlier entry
     * under the same key.
     */
    private String locDLServer;
    private String locSchedule;
    private String locScoreboard;
    private String locHighlights;
    private String locRelated;
    private String locImgServer;
    private String locTeamLogoServer;
    /**
     * Reachable only through its getter and toString; merge does not publish it.
     */
    private String locChangeLocale;

    public String getLocChangeLocale() {
        return locChangeLocale;
    }

    public void setLocChangeLocale(String locChangeLocale) {
        this.locChangeLocale = locChangeLocale;
    }

    public AppConfig_AppURL(){

    }

    /**
     * Published by merge under locTeamLogoServer, but absent from this class's toString output.
     */
    public String getLocTeamLogoServer() {
        return locTeamLogoServer;
    }

    public void setLocTeamLogoServer(String locTeamLogoServer) {
        this.locTeamLogoServer = locTeamLogoServer;
    }

    public void setLocDLServer(String locDLServer) {
        this.locDLServer = locDLServer;
    }

    public String getLocDLServer() {
        return locDLServer;
    }

    public void setLocSchedule(String locSchedule) {
        this.locSchedule = locSchedule;
    }

    public String getLocSchedule() {
        return locSchedule;
    }

    public void setLocScoreboard(String locScoreboard) {
        this.locScoreboard = locScoreboard;
    }

    public String getLocScoreboard() {
        return locScoreboard;
    }

    public void setLocHighlights(String locHighlights) {
        this.locHighlights = locHighlights;
    }

    public String getLocHighlights() {
        return locHighlights;
    }

    public void setLocRelated(String locRelated) {
        this.locRelated = locRelated;
    }

    public String getLocRelated() {
        return locRelated;
    }

    public void setLocImgServer(String locImgServer) {
        this.locImgServer = locImgServer;
    }

    public String getLocImgServer() {
        return locImgServer;
    }

    /**
     * Output follows field declaration order, except that locTeamLogoServer is left out. Each
     * value is quoted, a null field shows as "null", and the final entry carries no trailing
     * comma.
     */
    public String toString(){
        String locDLServer01 = "\"locDLServer\" : \"" + locDLServer + "\",";
        String locSchedule02 = "\"locSchedule\" : \"" + locSchedule + "\",";
        String locScoreboard03 = "\"locScoreboard\" : \"" + locScoreboard + "\",";
        String locHighlights04 = "\"locHighlights\" : \"" + locHighlights + "\",";
        String locRelated05 = "\"locRelated\" : \"" + locRelated + "\",";
        String locImgServer06 = "\"locImgServer\" : \"" + locImgServer + "\",";
        String locChangeLocale07 = "\"locChangeLocale\" : \"" + locChangeLocale + "\"";

        String result = "{"+locDLServer01+locSchedule02+locScoreboard03+locHighlights04+locRelated05+locImgServer06+locChangeLocale07+"}";

        return result;
    }

}
