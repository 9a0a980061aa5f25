/*
 * Holds the poll interval section as five numeric settings: schedule, config, twitter, subcheck
 * and session. None of them is copied by AppConfig.merge; they are read through getters or shown
 * in toString. Each defaults to 0 when never set.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_PollInterval implements Serializable {

    private static final long serialVersionUID = -6026535013085358798L;

    private int schedule;
    /**
     * This is the only long field here; the others are int, so config alone can hold values beyond
     * the int range.
     */
    private long config;
    private int twitter;
    private int subcheck;
    private int session;

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setConfig(long config) {
        this.config = config;
    }

    public long getConfig() {
        return config;
    }

    public void setTwitter(int twitter) {
        this.twitter = twitter;
    }

    public int getTwitter() {
        return twitter;
    }

    public void setSubcheck(int subcheck) {
        this.subcheck = subcheck;
    }

    public int getSubcheck() {
        return subcheck;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getSession() {
        return session;
    }

    /**
     * Numbers are wrapped in quotes like string values elsewhere, so a schedule of 30 appears as
     * "schedule" : "30".
     */
    public String toString(){
        String schedule01 = "\"schedule\" : \"" + schedule + "\",";
        String config02 = "\"config\" : \"" + config + "\",";
        String twitter03 = "\"twitter\" : \"" + twitter + "\",";
        String subcheck04 = "\"subcheck\" : \"" + subcheck + "\",";
        String session05 = "\"session\" : \"" + session + "\"";

        String result = "{"+schedule01+config02+twitter03+subcheck04+session05+"}";

        return result;
    }

}
