/*
 * Holds a VOD id and a highlights id, both null until set, which AppConfig.merge copies under the
 * keys vodId and highlightsId. AppConfig.toString leaves this section out, so only this class's
 * own toString shows these values.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_HighlightsIds implements Serializable {
    private static final long serialVersionUID = -5899189549532176849L;

    private String vodId;
    private String highlightsId;

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public String getHighlightsId() {
        return highlightsId;
    }

    public void setHighlightsId(String highlightsId) {
        this.highlightsId = highlightsId;
    }

    public String toString() {
        String vodId01 = "\"vodId\" : \"" + vodId + "\",";
        String highlightsId02 = "\"highlightsId\" : \"" + highlightsId + "\"";

        String result = "{" + vodId01 + highlightsId02 + "}";

        return result;
    }
}
