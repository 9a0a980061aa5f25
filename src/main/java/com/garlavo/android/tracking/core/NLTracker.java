package com.garlavo.android.tracking.core;

import android.app.Activity;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

/**
 * A tracker added to {@link NLTracking}. It receives every tracking call and the application and
 * activity lifecycle.
 */
public interface NLTracker {

    String getDefaultId();

    /**
     * The asset path of the JavaScript module that shapes this tracker's hits, e.g. "js/qos.js".
     */
    String getJsPath();

    void track(NLTrackingBasicParams params);

    void trackMedia(NLTrackingMediaParams params);

    void trackEvent(NLTrackingEventParams params);

    void trackPage(NLTrackingPageParams params);

    boolean isEnabled();

    void onApplicationInForeground();

    void onApplicationInBackground();

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
