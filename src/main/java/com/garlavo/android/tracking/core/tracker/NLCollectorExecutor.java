package com.garlavo.android.tracking.core.tracker;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.Map;

/**
 * One tracker's share of a media session: {@link NLCollectorCenter} hands it each collected
 * report, and a subclass chooses which of them its tracker sends (through
 * {@link #trackMediaByJS(Map)}).
 */
public class NLCollectorExecutor {

    protected final NLCommonTracker mTracker;
    protected BaseMediaCollector mCollector;

    public NLCollectorExecutor(NLCommonTracker tracker) {
        mTracker = tracker;
    }

    /**
     * @return params of this executor's own, or null
     */
    public Map<String, Object> setMediaCollector(BaseMediaCollector collector) {
        mCollector = collector;
        return null;
    }

    public void trackSessionStart(NLTrackingMediaParams params, NLPlayerInfoProvider playerProvider,
                                  Map<String, Object> collectData) {
    }

    public void trackPrepared(String streamType, long duration, Map<String, Object> collectData) {
    }

    public void trackComplete(Map<String, Object> collectData) {
    }

    public void trackError(String errorCode, String errorMsg, Map<String, Object> collectData) {
    }

    public void trackWarning(String warningMsg, Map<String, Object> collectData) {
    }

    public void trackSessionEnd(Map<String, Object> collectData) {
    }

    public void trackMediaEvent(NLTrackingBasicParams params, Map<String, Object> collectData) {
    }

    /**
     * Sends a report to the tracker's JS module as a media request.
     */
    protected void trackMediaByJS(Map<String, Object> collectData) {
        if (checkCollectData(collectData)) {
            mTracker.dispatchJSTrackMedia(collectData);
        }
    }

    /**
     * @return false for no data and for the error map the collector gives when no media is open
     */
    protected boolean checkCollectData(Map<String, Object> collectData) {
        return collectData != null && !collectData.isEmpty()
                && !"EVENTUNDEFINED".equals(collectData.get("errorCode"));
    }
}
