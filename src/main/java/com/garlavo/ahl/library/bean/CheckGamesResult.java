/*
 * Holds the parsed checkGames response: a status code, plus currentDate and isLoggedIn strings
 * filled from the data element through AutoFill, with helpers that turn the raw strings into
 * booleans.
 */
package com.garlavo.ahl.library.bean;

import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.reflect.AutoFill;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;

import java.io.Serializable;

/**
 * checkGames 接口返回的值
 * 
 */
public class CheckGamesResult implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = -3311104659974141520L;
    private static final String REFRESH_KEY = "refresh";
    private String code;
    /**
     * Read from under the data path; code carries no such annotation.
     */
    @AutoFill(path = "data")
    private String currentDate;
    @AutoFill(path = "data")
    private String isLoggedIn;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setIsLoggedIn(String isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }


    public String getCurrentDate() {
        return currentDate;
    }

    public String getIsLoggedIn(){
        return this.isLoggedIn;
    }

    public boolean isLoggedIn() {
        // A blank or missing value counts as logged out before any parsing; any other string goes
        // through ParseUtil.parseBoolean.
        return !StringUtil.isBlankSpace(this.isLoggedIn)
                && ParseUtil.parseBoolean(this.isLoggedIn);
    }

    public boolean isRefresh() {
        // A trimmed, case-insensitive match on "refresh", so " Refresh " counts and a null code
        // does not.
        return (code != null && REFRESH_KEY.equalsIgnoreCase(code.trim()));
    }

}
