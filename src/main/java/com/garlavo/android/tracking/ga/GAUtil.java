/*
 * Holds GA-specific checks; checkGAEvent runs the inherited params map check with separate log
 * tags for event and media tracking.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

import java.util.Map;

/**
 *
 * Utility for GATracker.
 *
 */

class GAUtil {

    static class GAParamsUtil extends NLTrackerUtil.NLTrackerParamUtil {

        private static final String TAG_EVENT = "GA_Tracker";
        private static final String TAG_MEDIA = "GA_MediaTracker";

        static boolean checkGAEvent(Map<String, String> result, Map<String, Object> params) {
            return checkParamsMapValid(TAG_EVENT, TAG_MEDIA, result, params);
        }

    }

}
