/*
 * Turns app lifecycle, page and media events into quality-of-service records, runs them through
 * the js/qos.js script and posts the accepted results to the configured server. Each event is
 * merged with config and global parameters before dispatch, and page events also update a
 * PageManager stack so that a stopped page can report how long it was shown. Foreground restarts
 * backgrounded pages and starts a timer whose ticks send APP HEARTBEAT events. Background pauses
 * that timer and stops the app and each visible page.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSDispatcher;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Map;

public class NLQoSTracker extends NLCommonTracker implements QoSTimer.EventsListener
{
  public static final String DEFAULT_ID = "nl.lib.tracker.qos";

  private static final String TAG = "QoS";

  private static final String JS_PATH = "js/qos.js";

  private final QoSConfig mConfig;
  private final PageManager mPageManager;
  private final QoSTimer mTimer;

  /**
   * Count of media results sent to the server since the last collector executor was created;
   * package-private.
   */
  int mMediaMsgID;

  private NLQoSTracker(NLQoSTracker.Builder builder)
  {
    super(builder.applicationContext);
    mConfig = builder.qosConfig;
    // The stored session is cleared on every construction, before the timer exists.
    QoSUtil.clearSession(mApplicationContext); // Clear Session when init.
    mTimer = new QoSTimer(this, mConfig.getUpdateInterval());
    mPageManager = new PageManager();
  }

  @Override
  public void attachJSDispatcher(JSDispatcher dispatcher)
  {
    super.attachJSDispatcher(dispatcher);
    // The base attach runs first; then a non-empty install or upgrade action from QoSUtil is
    // tracked once as an APP event.
    String action = QoSUtil.checkInstallOrUpgrade(mApplicationContext);
    if (!TextUtils.isEmpty(action))
    {
      track(new NLTrackingEventParams("APP", null, action));
    }
  }

  @Override
  public void onJSResult(JSRequest request, Map<String, String> returnValue)
  {

    // Only results that QoSUtil accepts for these request params are sent. The request's post
    // params are merged in last, so on a shared key they replace the script's value.
    if (QoSUtil.QoSParamUtil.checkQoSEvent(returnValue, request.params))
    {
      if (request.postParams != null)
      {
        returnValue.putAll(request.postParams);
      }

      if (request.isMedia())
      {
        mMediaMsgID++;
      }
      // connect qos
      QoSHttpConnection.connect(mConfig.getServerUrl(), returnValue);
    }
  }

  @Override
  public void onApplicationInForeground()
  {
    QoSUtil.resetSessionIfNeeded(mApplicationContext, false);

    trackPageSelf(mPageManager, "START");
    mTimer.start();
  }

  @Override
  public void onApplicationInBackground()
  {
    QoSUtil.resetSessionIfNeeded(mApplicationContext, true);

    // Order on background: pause the heartbeat, send the APP STOP event, then STOP each
    // still-visible page with its duration.
    mTimer.pause();
    NLTrackingBasicParams params = new NLTrackingEventParams("APP", null, "STOP");
    track(params);
    trackPageSelf(mPageManager, "STOP");
  }

  @Override
  public void onInterval(int count)
  {
    NLTrackingBasicParams params = new NLTrackingEventParams("APP", null, "HEARTBEAT");
    track(params);
  }

  @Override
  public void track(NLTrackingBasicParams trackingParams)
  {
    if (trackingParams == null) return;

    // Only params whose _trackType is PAGE and that carry no ignorePage key go through the page
    // stack. All others, including the synthetic page events from trackPageSelf, are sent straight
    // as events, so a page stopped by going to background stays in the stack, marked background.
    Object tempValue = trackingParams.get("ignorePage");
    // pass "PAGE" track if ignorePage == null , will track page
    if (tempValue != null || !trackingParams.matches("_trackType", "PAGE"))
    {
      // track
      innerTrackEvent(trackingParams);
    }
    else
    {
      // JSTrackingPage track
      innerTrackPage(trackingParams);
    }
  }

  @Override
  public void trackMedia(NLTrackingMediaParams params)
  {
    if (params == null) return;

    // Media params get the same merge as events but go to the script's track-media function.
    Map<String, Object> data = collectTrackingParams(params).toMap();
    dispatchJSTrackMedia(data); // dispatch Media
  }

  @Override
  public String getDefaultId()
  {
    return DEFAULT_ID;
  }

  @Override
  public String getJsPath()
  {
    return JS_PATH;
  }

  @Override
  public NLCollectorExecutor newCollectorExecutor()
  {
    // Each new executor restarts the media message count at zero.
    mMediaMsgID = 0;
    return new QoSMediaExecutor(this);
  }

  QoSConfig getConfig()
  {
    return mConfig;
  }

  private NLTrackingBasicParams collectTrackingParams(NLTrackingBasicParams params)
  {
    // Later putAll calls replace earlier keys, so the caller's params beat global params, which
    // beat config; a siteID passed in the call replaces the configured one. QoSUtil adds its
    // values last.
    NLTrackingBasicParams newParams = new NLTrackingBasicParams();
    // config
    newParams.putAll(mConfig.getTrackingBasicParams());

    // basic global
    newParams.putAll(NLTracking.getInstance().getGlobalParams());
    // now params
    newParams.putAll(params);
    // Extended global
    QoSUtil.initTrackingParameters(mApplicationContext, newParams);

    return newParams;
  }

  private void innerTrackEvent(NLTrackingBasicParams params)
  {
    NLTrackingBasicParams newParams = collectTrackingParams(params);
    dispatchJSTrack(newParams.toMap());
  }

  /**
   * Tracks a page event and keeps the page stack in sync.
   *
   * @param params JSTrackingPage
   */
  private void innerTrackPage(NLTrackingBasicParams params)
  {
    Object value = params.get("pageName");
    // Page events without a String pageName are dropped silently.
    if (value == null || !(value instanceof String))
    {
      return;
    }
    String pageName = (String) value;

    if (params.matches("_trackAction", "START")) // start < add
    {
      // A page whose name is already in the stack is not added again, yet its START event is still
      // tracked.
      mPageManager.addPage(new PageManager.Page(pageName, params.getString("_trackCategory")));
      innerTrackEvent(params); // Immediate record
    }
    else if (params.matches("_trackAction", "STOP")) // stop < remove
    {
      PageManager.Page page = mPageManager.removePage(pageName);
      // A STOP for a page not in the stack, or for one marked background, sends nothing, because
      // trackPageSelf already reported the background STOP. Duration is in whole seconds; 95,400
      // ms shown gives 95.
      if (page != null && !page.isBackground()) // stop when page show, duration in seconds from appear to disappear.
      {
        // current duration time
        params.put("_pageViewDuration", page.getPageDuration());
        innerTrackEvent(params);
      }
    }
    else // other page action
    {
      innerTrackEvent(params);
    }
  }

  /**
   * @param datas  pageStack content
   * @param action START when application under foreground, STOP when application under background
   */
  private void trackPageSelf(PageManager datas, String action)
  {
    // START walks the stack first to last and STOP walks it last to first. The start time is never
    // reset here, so a later duration still counts from when the page was first added.
    if ("START".equals(action))
    {
      // request foreground
      for (int i = 0; i < datas.size(); i++) // from first page
      {
        PageManager.Page page = datas.get(i);
        if (page.isBackground()) // from background
        {
          page.setBackground(false);
          NLTrackingPageParams params = new NLTrackingPageParams(page.category, "START");
          params.setPageName(page.name);
          params.put("ignorePage", true);
          track(params);
        }
      }
    }
    else if ("STOP".equals(action))
    {
      // request background
      for (int i = datas.size() - 1; i >= 0; i--) // from last page
      {
        PageManager.Page page = datas.get(i);
        if (!page.isBackground()) // from forground
        {
          page.setBackground(true);
          NLTrackingPageParams params = new NLTrackingPageParams(page.category, "STOP");
          params.setPageName(page.name);
          params.put("_pageViewDuration", page.getPageDuration());
          params.put("ignorePage", true);
          track(params);
        }
      }
    }
  }

  public static class Builder extends NLCommonTracker.Builder
  {
    private QoSConfig qosConfig = new QoSConfig();

    public Builder(Context applicationContext)
    {
      super(applicationContext);
    }

    public NLQoSTracker.Builder setAppHBInterval(long updateInterval)
    {
      qosConfig.setUpdateInterval(updateInterval);
      return this;
    }

    public NLQoSTracker.Builder setServerUrl(String serverUrl)
    {
      qosConfig.setServerUrl(serverUrl);
      return this;
    }

    public Builder setSiteId(String siteID)
    {
      qosConfig.setSiteId(siteID);
      return this;
    }

    public Builder setProductId(String productID)
    {
      qosConfig.setProductId(productID);
      return this;
    }

    public NLQoSTracker build() throws IllegalStateException
    {
      // Config problems are only logged; the tracker is built even with no server URL or with a
      // non-positive interval.
      if (TextUtils.isEmpty(qosConfig.getServerUrl()))
      {
        NLTrackerLog.e(TAG, "qos server is NULL!");
      }
      if (qosConfig.getUpdateInterval() <= 0)
      {
        NLTrackerLog.e(TAG, "qos track interval is 0!");
      }
      return new NLQoSTracker(this);
    }
  }
}
