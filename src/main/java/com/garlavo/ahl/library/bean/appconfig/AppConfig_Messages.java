/*
 * Holds the messages section: a system alert message, an intro message and the intro message's
 * version. AppConfig.merge puts them under sysAlertMsg, introMsg and introMsg_version. All three
 * stay null until set, and merge passes nulls through unchanged.
 */
package com.garlavo.ahl.library.bean.appconfig;

import com.garlavo.android.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class AppConfig_Messages implements Serializable {

    private static final long serialVersionUID = 2571749570442418709L;


    private String sysAlertMsg;

    /**
     * The annotation gives this field the key version and the path introMsg, separate from the
     * introMsg string field declared below.
     */
    @AutoFill(key = "version", path = "introMsg")
    private String introMsgVersion;

    private String introMsg;

    public void setSysAlertMsg(String sysAlertMsg) {
        this.sysAlertMsg = sysAlertMsg;
    }

    public String getSysAlertMsg() {
        return sysAlertMsg;
    }

    public void setIntroMsgVersion(String introMsgVersion) {
        this.introMsgVersion = introMsgVersion;
    }

    public String getIntroMsgVersion() {
        return introMsgVersion;
    }

    public void setIntroMsg(String introMsg) {
        this.introMsg = introMsg;
    }

    public String getIntroMsg() {
        return introMsg;
    }


    /**
     * Unlike merge, which uses introMsg_version, this output names the entry introMsgVersion, and
     * it lists sysAlertMsg first.
     */
    public String toString(){
        String sysAlertMsg01 = "\"sysAlertMsg\" : \"" + sysAlertMsg + "\",";
        String introMsgVersion02 = "\"introMsgVersion\" : \"" + introMsgVersion + "\",";
        String introMsg03 = "\"introMsg\" : \"" + introMsg + "\"";

        String result = "{"+sysAlertMsg01+introMsgVersion02+introMsg03+"}";

        return result;
    }
}
