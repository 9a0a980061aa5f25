package com.garlavo.android.tracking.core.tracker;

import android.app.Activity;
import android.content.Context;

import com.garlavo.android.tracking.core.NLTracker;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;

import java.util.Collections;
import java.util.Map;

/**
 * A common Tracker which implements the commonly used actions
 * (e.g., track event, dispatch JS requests).
 *
 */
public abstract class NLCommonTracker implements NLTracker,
        JSDispatcher.JSResultDelivery {

    /**
     * Stays null until attachJSDispatcher is called; isEnabled treats a null dispatcher as
     * disabled.
     */
    private JSDispatcher mDispatcher;

    protected final Context mApplicationContext;

    public NLCommonTracker(Context appContext) {
        mApplicationContext = appContext;
    }

    /**
     * Supplies the executor for media collection; the GA subclass returns a GAMediaExecutor bound
     * to itself.
     */
    public abstract NLCollectorExecutor newCollectorExecutor();


    /**
     * Attach a JSDispatcher to this tracker.
     */
    public void attachJSDispatcher(JSDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * Dispatch the JSRequest if the tracker is enabled.
     */
    public void dispatchJS(JSRequest request) {
        // Requests made before a dispatcher is attached are dropped, not queued.
        if (isEnabled()) {
            mDispatcher.addRequest(request);
        }
    }

    /**
     * Make a new track JSRequest instance for dispatching.
     *
     * @param params A NLTrackingParams in the Map format.
     */
    public JSRequest newJSTrack(Map<String, Object> params) {
        return JSRequest.newTrack(getJsPath(), params, this);
    }

    /**
     * Make a new media track JSRequest instance for dispatching.
     *
     * @param params A NLTrackingParams in the Map format.
     */
    public JSRequest newJSTrackMedia(Map<String, Object> params) {
        return JSRequest.newTrackMedia(getJsPath(), params, this);
    }

    /**
     * Create a track JSRequest and dispatch it.
     */
    public void dispatchJSTrack(Map<String, Object> params) {
        dispatchJS(newJSTrack(params));
    }

    /**
     * Create a media track JSRequest and dispatch it.
     */
    public void dispatchJSTrackMedia(Map<String, Object> params) {
        dispatchJS(newJSTrackMedia(params));
    }

    /**
     * Get the js settings from dispatcher.
     *
     * @return A map which contains the JSON key-value pairs of the
     * js path. If the tracker is not enabled, an empty Map will be returned.
     */
    public Map<String, String> getJSSettings() {
        // The isEnabled check runs first, so a missing dispatcher is never dereferenced.
        return !isEnabled() ? Collections.<String, String>emptyMap() : mDispatcher.getJSSettings(getJsPath());
    }

    @Override
    public void onApplicationInForeground() {
    }

    @Override
    public void onApplicationInBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void trackMedia(NLTrackingMediaParams params) {
    }

    @Override
    public void trackEvent(NLTrackingEventParams params) {
        // Events and pages share one path; subclasses tell them apart inside track.
        track(params);
    }

    @Override
    public void trackPage(NLTrackingPageParams params) {
        track(params);
    }

    /**
     * Tracker will be enabled and start tracking only after a
     * JSDispatcher has been attached to it.
     */
    @Override
    public boolean isEnabled() {
        return mDispatcher != null;
    }

    public Context getAppContext() {
        return mApplicationContext;
    }

    public static class Builder {
        public final Context applicationContext;

        public Builder(Context context) {
            // Only the application context is kept, so a long-lived tracker never holds on to an
            // Activity.
            applicationContext = context.getApplicationContext();
        }
    }
}
