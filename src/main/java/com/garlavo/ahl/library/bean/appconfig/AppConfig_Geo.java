/*
 * Holds the geo section: a valid-countries string and a message, both null until set.
 * AppConfig.merge publishes them as validCountriesFGOW and validCountryMsg, and toString renders
 * both quoted.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_Geo implements Serializable {

    private static final long serialVersionUID = -3434796646334297198L;

    private String validCountries;

    public void setValidCountries(String validCountries) {
        this.validCountries = validCountries;
    }

    public String getValidCountries() {
        return validCountries;
    }

    /**
     * This field is declared after the validCountries accessors. toString and merge name both
     * fields explicitly, so source order has no effect on their output.
     */
    private String validCountryMsg;

    public void setValidCountryMsg(String validCountryMsg) {
        this.validCountryMsg = validCountryMsg;
    }

    public String getValidCountryMsg() {
        return validCountryMsg;
    }

    public String toString(){

        String validCountries01 = "\"validCountries\" : \"" + validCountries + "\",";
        String validCountryMsg02 = "\"validCountryMsg\" : \"" + validCountryMsg + "\"";

        String result = "{"+validCountries01+validCountryMsg02+"}";

        return result;
    }
}
