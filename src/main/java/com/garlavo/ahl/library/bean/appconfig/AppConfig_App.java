/*
 * Holds the app section of the configuration: an enable flag, an invalid title, message and link,
 * and a support email. AppConfig.merge publishes enable as isValid along with the three invalid*
 * strings. supportEmail is read only through its getter and toString.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_App implements Serializable {

    private static final long serialVersionUID = 6979112757618745138L;

    /**
     * Defaults to false, so an AppConfig_App that AppConfig.merge creates empty reports isValid as
     * "false".
     */
    private boolean enable;
    private String invalidTitle;
    private String invalidMessage;
    private String invalidLink;
    /**
     * Not copied by AppConfig.merge, so it never reaches the flattened parameter map.
     */
    private String supportEmail;

    public AppConfig_App(){

    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setInvalidTitle(String invalidTitle) {
        this.invalidTitle = invalidTitle;
    }

    public String getInvalidTitle() {
        return invalidTitle;
    }

    public void setInvalidMessage(String invalidMessage) {
        this.invalidMessage = invalidMessage;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidLink(String invalidLink) {
        this.invalidLink = invalidLink;
    }

    public String getInvalidLink() {
        return invalidLink;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * Every value is quoted, including the boolean. Null strings render as "null" inside the
     * quotes, and only the last entry lacks a trailing comma.
     */
    public String toString(){
        String enable01 = "\"enable\" : \"" + enable + "\",";
        String invalidTitle02 = "\"invalidTitle\" : \"" + invalidTitle + "\",";
        String invalidMessage03 = "\"invalidMessage\" : \"" + invalidMessage + "\",";
        String invalidLink04 = "\"invalidLink\" : \"" + invalidLink + "\",";
        String supportEmail05 = "\"supportEmail\" : \"" + supportEmail + "\"";

        String result = "{"+enable01+invalidTitle02+invalidMessage03+invalidLink04+supportEmail05+"}";

        return result;
    }
}
