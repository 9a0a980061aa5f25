/*
 * Turns the generic collector executor's playback callbacks into QoS reports. Each event's data is
 * merged with the tracker's QoS configuration parameters and stamped with the stored session id
 * and message id. It is then dispatched through the tracker as a JS request that carries the
 * collector's bytes. Errors and warnings go into a QosWarning buffer instead, and a timer started
 * at session start sends that buffer once per second until session end. A stop flag lets
 * completion or session end, whichever comes first, report the end of playback.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * QoS tracking executor.
 */

class QoSMediaExecutor extends NLCollectorExecutor {

  /**
   * QoS tracker instance.
   */
  private final NLQoSTracker mQoSTracker;
  private final Context mApplicationContext;
  /**
   * Set once the end of playback has been reported; session start and prepared reset it so the
   * next playback can report again.
   */
  private boolean mHasTrackStopEvent = false;
  /**
   * Becomes true after a prepared event and is passed to QosWarning.addError, which then rates
   * errors with a shifted code and a different fallback level.
   */
  private boolean mPrepared = false;

  private Timer mTimer;

  /**
   * QoS configuration parameters
   */
  private Map<String, Object> mQoSConfigParams;
  private QosWarning mQosWarning;

  QoSMediaExecutor(NLQoSTracker tracker) {
    super(tracker);
    mQoSTracker = tracker;
    mApplicationContext = tracker.getAppContext();
    // Base map for every report; setMediaCollector hands this same reference back to its caller.
    mQoSConfigParams = tracker.getConfig().getTrackingBasicParams();
    mQosWarning = new QosWarning();
    mTimer = new Timer();
  }

  @Override
  public Map<String, Object> setMediaCollector(BaseMediaCollector collector) {
    super.setMediaCollector(collector);
    return mQoSConfigParams;
  }

  @Override
  public void trackSessionStart(NLTrackingMediaParams params,
      NLPlayerInfoProvider playerProvider,
      Map<String, Object> collectData) {
    super.trackSessionStart(params, playerProvider, collectData);
    mHasTrackStopEvent = false;
    // The start report and the metadata report both read from this one copy of the collected data.
    HashMap<String, Object> eventParams = new HashMap<>(collectData);
    trackVideoStart(eventParams);
    trackVideoMetadata(eventParams);
    // send the collected warnings and errors every second
    mTimer.cancel();
    mTimer = new Timer();
    mTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Runs on the timer's own thread. getWarningList empties the buffer under its lock, so
        // each buffered entry is handed out once. If an exception is thrown, the rest of that
        // batch is not sent.
        List<Map<String, Object>> list =
            mQosWarning.getWarningList();
        if (list != null) {
          try {
            for (Map<String, Object> map : list) {
              trackMediaByJS(map);
            }
          } catch (Exception ignored) {
          }
        }
      }
    }, 0L, 1000L);
  }

  @Override
  public void trackPrepared(String streamType, long duration,
      Map<String, Object> collectData) {
    super.trackPrepared(streamType, duration, collectData);
    mHasTrackStopEvent = false;
    HashMap<String, Object> eventParams = new HashMap<>(collectData);
    trackMediaByJS(eventParams);
    mPrepared = true;
  }

  @Override
  public void trackComplete(Map<String, Object> collectData) {
    super.trackComplete(collectData);
    // Only the first of completion and session end reports the stop; for example, complete
    // followed by session end sends one report.
    if (!mHasTrackStopEvent) {
      mHasTrackStopEvent = true;
      HashMap<String, Object> eventParams = new HashMap<>(collectData);
      trackMediaByJS(eventParams);
    }
  }

  @Override
  public void trackError(String errorCode, String errorMsg,
      Map<String, Object> collectData) {
    super.trackError(errorCode, errorMsg, collectData);
    mQosWarning.addError(mPrepared, errorCode, errorMsg, collectData);
  }

  @Override
  public void trackWarning(String warningMsg, Map<String, Object> collectData) {
    super.trackWarning(warningMsg, collectData);
    mQosWarning.addWarning(warningMsg, collectData);
  }

  @Override
  public void trackSessionEnd(Map<String, Object> collectData) {
    super.trackSessionEnd(collectData);
    if (!mHasTrackStopEvent) {
      trackMediaByJS(collectData);
    }
    // Stops the once-per-second drain. Warnings still buffered go out on the first tick of the
    // timer that the next session start creates, since the buffer is kept.
    mTimer.cancel();
  }

  @Override
  public void trackMediaEvent(NLTrackingBasicParams basicParams,
      Map<String, Object> collectData) {
    super.trackMediaEvent(basicParams, collectData);
    // Writes the basic params into the caller's collectData map itself, overriding keys of the
    // same name, before sending.
    collectData.putAll(basicParams.toMap());
    trackMediaByJS(collectData);
  }

  /**
   * Tracks the video start.
   */
  private void trackVideoStart(HashMap<String, Object> userData) {
    // checkCollectData comes from the parent executor; when it fails, no start report is sent.
    if (checkCollectData(userData)) {
      // The layers are applied in order: config values first, then the collected data, then the
      // session id and fixed tracking keys.
      NLTrackingBasicParams params = new NLTrackingBasicParams(
          mQoSConfigParams);
      params.putAll(userData);
      params.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
      params.put("_trackType", "VIDEO");
      params.put("_trackCategory", null);
      params.put("_trackAction", "START");
      params.put("_mediaAction", null);
      mTracker.dispatchJSTrack(params.toMap());
    }
  }

  /**
   * Tracks the video metadata.
   */
  private void trackVideoMetadata(HashMap<String, Object> userData) {
    // Uses the same layering as trackVideoStart, but tagged with the METADATA category.
    if (checkCollectData(userData)) {
      NLTrackingBasicParams params = new NLTrackingBasicParams(
          mQoSConfigParams);
      params.putAll(userData);
      params.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
      params.put("_trackType", "VIDEO");
      params.put("_trackCategory", "METADATA");
      params.put("_trackAction", null);
      params.put("_mediaAction", null);
      mTracker.dispatchJSTrack(params.toMap());
    }
  }

  /**
   * general media event tracking.
   */
  @Override
  protected void trackMediaByJS(Map<String, Object> collectData) {

    if (checkCollectData(collectData)) {
      // Collected values override config values with the same key; the session id and message id
      // are then set on top.
      Map<String, Object> map = appendQoSConfig(collectData);
      map.put("_sessionID", QoSUtil.getSessionID(mApplicationContext, false));
      String msgID = String.valueOf(mQoSTracker.mMediaMsgID);
      map.put("_msgID", msgID);
      JSRequest request = mTracker.newJSTrackMedia(map);
      // mCollector is set through setMediaCollector and must be set before any media report
      // reaches this line.
      request.postParams = mCollector.getCNDBytes();
      mTracker.dispatchJS(request);
    }

  }

  private Map<String, Object> appendQoSConfig(Map<String, Object> collectData) {
    // Builds a fresh map on each call, so neither the config map nor the caller's data is
    // modified.
    Map<String, Object> data = new ArrayMap<>();
    data.putAll(mQoSConfigParams);
    data.putAll(collectData);
    return data;
  }
}
