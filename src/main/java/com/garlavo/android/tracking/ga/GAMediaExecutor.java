/*
 * Extends the base collector executor so that after each prepared, complete and media-event step
 * the result map also goes to trackMediaByJS, giving the GA script side the same data the base
 * step produced.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;

import java.util.Map;

/**
 * This executor will process origin GA Tracker and a GA on JS executor.
 *
 */

class GAMediaExecutor extends NLCollectorExecutor {

    GAMediaExecutor(NLGATracker tracker) {
        super(tracker);
    }

    @Override
    public void trackPrepared(String streamType, long streamLength, Map<String, Object> resultMap) {
        super.trackPrepared(streamType, streamLength, resultMap);
        trackMediaByJS(resultMap);
    }

    @Override
    public void trackComplete(Map<String, Object> params) {
        super.trackComplete(params);
        trackMediaByJS(params);
    }

    @Override
    public void trackMediaEvent(NLTrackingBasicParams params, Map<String, Object> resultMap) {
        super.trackMediaEvent(params, resultMap);

        // Keys from the event params overwrite same-named keys the base step put in the map.
        resultMap.putAll(params.toMap());

        trackMediaByJS(resultMap);
    }
}
