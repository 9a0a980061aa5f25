/*
 * Holds the QoS section: an enable flag, a server, a site id, a period time and a product id.
 * AppConfig.merge publishes all five as qosEnable, qosServer, qosSiteID, qosPeriodTime and
 * qosProductID, turning the flag and period into text. merge skips qosProductID when it is null.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_Qos implements Serializable {


    private static final long serialVersionUID = -6660404351618120516L;

    private boolean enable;
    private String server;
    private String siteID;
    /**
     * Defaults to 0, so merge passes "0" when the value was never set.
     */
    private int periodTime;
    /**
     * This is the only value merge checks for null before writing, so leaving it unset keeps any
     * existing qosProductID entry in the map.
     */
    private String productID;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setPeriodTime(int periodTime) {
        this.periodTime = periodTime;
    }

    public int getPeriodTime() {
        return periodTime;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }

    /**
     * All five values are quoted, the boolean and int included. A null server, siteID or productID
     * shows as "null".
     */
    public String toString(){
        String enable01 = "\"enable\" : \"" + enable + "\",";
        String server02 = "\"server\" : \"" + server + "\",";
        String siteID03 = "\"siteID\" : \"" + siteID + "\",";
        String periodTime04 = "\"periodTime\" : \"" + periodTime + "\",";
        String productID05 = "\"productID\" : \"" + productID + "\"";

        String result = "{"+enable01+server02+siteID03+periodTime04+productID05+"}";

        return result;
    }
}
