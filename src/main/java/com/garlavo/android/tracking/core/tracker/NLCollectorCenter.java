/*
 * Every event that changes playback state tells the collector first and only then calls collect(),
 * so the report reflects the new state; collect() runs once per report, and each executor gets its
 * own copy of the result. The constructor reads the tracker list once: only trackers that are
 * NLCommonTracker and enabled at that moment get an executor, and all of them share the one
 * collector. Pause, resume, reset and buffer end only update the collector and send nothing; seek,
 * bitrate and buffer start do nothing at all.
 */
package com.garlavo.android.tracking.core.tracker;

import android.content.Context;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.NLTracker;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The media tracker of one player: it keeps the session's {@link BaseMediaCollector} up to date
 * and hands each report to one executor per enabled tracker.
 */
public class NLCollectorCenter {

    private final BaseMediaCollector mCollector;
    private final List<NLCollectorExecutor> mExecutors = new ArrayList<NLCollectorExecutor>();

    /**
     * The executor list is fixed here. A tracker that is enabled later gets no executor for this
     * session, and a tracker that is not an NLCommonTracker is skipped.
     */
    public NLCollectorCenter(Context context, List<NLTracker> trackers) {
        mCollector = new BaseMediaCollector(context);
        for (NLTracker tracker : trackers) {
            if (tracker instanceof NLCommonTracker && tracker.isEnabled()) {
                NLCollectorExecutor executor = ((NLCommonTracker) tracker).newCollectorExecutor();
                executor.setMediaCollector(mCollector);
                mExecutors.add(executor);
            }
        }
    }

    public void updateParams(NLTrackingBasicParams params) {
        mCollector.updateParams(params);
    }

    public void trackMediaEvent(NLTrackingBasicParams params) {
        // No collector method is called first, so this report carries the session state as it
        // already stands, together with the caller's params.
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackMediaEvent(params, copy(data));
        }
    }

    public void trackSessionStart(NLTrackingMediaParams params, NLPlayerInfoProvider playerProvider) {
        // The collector must know the session's params and player before collect(), or the first
        // report would describe no open media.
        mCollector.mediaOpened(params, playerProvider);
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackSessionStart(params, playerProvider, copy(data));
        }
    }

    /**
     * @param streamType "0" live, "1" on demand
     */
    public void trackPrepared(int startupTime, String streamType, long duration) {
        // Recorded before collect(), so the report already holds the startup time, the stream type
        // and the duration.
        mCollector.mediaPrepared(startupTime, streamType, duration);
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackPrepared(streamType, duration, copy(data));
        }
    }

    /**
     * Only the collector's state changes; no report goes to the executors.
     */
    public void trackPause() {
        mCollector.mediaPaused();
    }

    public void trackResume() {
        mCollector.mediaResume();
    }

    public void trackComplete() {
        mCollector.mediaComplete();
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackComplete(copy(data));
        }
    }

    public void trackError(String errorCode, String errorDesc) {
        // The error goes into the collector first; the executors also receive the code and the
        // description as arguments.
        mCollector.mediaError(errorCode, errorDesc);
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackError(errorCode, errorDesc, copy(data));
        }
    }

    public void trackWarning(String warning) {
        // A warning leaves the collector's state as it is; it only triggers a report.
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackWarning(warning, copy(data));
        }
    }

    public void trackReset() {
        mCollector.mediaReset();
    }

    public void trackSessionEnd() {
        // Release is recorded before the last collect(), so the final report is read after the
        // media has been let go.
        mCollector.mediaRelease();
        Map<String, Object> data = mCollector.collect();
        for (NLCollectorExecutor executor : mExecutors) {
            executor.trackSessionEnd(copy(data));
        }
    }

    /**
     * The collector keeps no seek state: play time is read from the player.
     */
    public void trackSeekStart(long position) {
    }

    public void trackSeekCompleted() {
    }

    /**
     * The collector reads the current bitrate from the player when it reports.
     */
    public void trackBitrateChanged(int bitrate) {
    }

    public void trackBufferStart() {
    }

    public void trackBufferComplete(long bufferTime) {
        // The buffer time goes into the collector's counters, and a later collect() reports it;
        // nothing is sent now.
        mCollector.mediaBuffer(bufferTime);
    }

    /**
     * collect() moves the collector's counters on, so it runs once per report; each executor gets
     * its own copy, as the executors change the map they are given.
     */
    private static Map<String, Object> copy(Map<String, Object> data) {
        return new HashMap<String, Object>(data);
    }
}
