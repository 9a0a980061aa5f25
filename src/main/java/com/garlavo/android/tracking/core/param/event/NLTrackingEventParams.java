package com.garlavo.android.tracking.core.param.event;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

/**
 * An event of a type ("APP", "PAGE", "EVENT", ...), a category and an action.
 */
public class NLTrackingEventParams extends NLTrackingBasicParams {

    public NLTrackingEventParams(String trackType, String trackCategory, String trackAction) {
        put("_trackType", trackType);
        put("_trackCategory", trackCategory);
        put("_trackAction", trackAction);
    }
}
