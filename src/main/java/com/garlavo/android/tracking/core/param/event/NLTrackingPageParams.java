package com.garlavo.android.tracking.core.param.event;

/**
 * A "PAGE" event; the QoS tracker follows a page by its name.
 */
public class NLTrackingPageParams extends NLTrackingEventParams {

    public NLTrackingPageParams(String category, String action) {
        super("PAGE", category, action);
    }

    public void setPageName(String pageName) {
        put("pageName", pageName);
    }
}
