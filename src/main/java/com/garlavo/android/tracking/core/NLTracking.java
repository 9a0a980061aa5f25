package com.garlavo.android.tracking.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.JSDispatcher;
import com.garlavo.android.tracking.core.tracker.NLCollectorCenter;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLMediaAnalytics;
import com.garlavo.media.control.MediaAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tracking library's entry point. It holds the trackers, the params sent with every hit and the
 * one JS dispatcher, fans each tracking call out to the trackers, and tells them of the activity
 * lifecycle and of the app going to the foreground or background.
 */
public class NLTracking {

    /**
     * Video errors and warnings are sent when their severity is at most this level (1 is the most
     * severe). A JS module's settings can set it as "videoErrorTrackLevel", and the level of an
     * error code as "videoErrorSeverity.CODE".
     */
    private static final int DEFAULT_VIDEO_ERROR_TRACK_LEVEL = 3;
    private static final String SETTING_TRACK_LEVEL = "videoErrorTrackLevel";
    private static final String SETTING_SEVERITY = "videoErrorSeverity.";

    private static volatile NLTracking sInstance;

    private final Context mAppContext;
    private final JSDispatcher mDispatcher;
    private final List<NLTracker> mTrackers = new CopyOnWriteArrayList<NLTracker>();
    private final NLTrackingBasicParams mGlobalParams = new NLTrackingBasicParams();
    private volatile boolean mDebugMode;
    private volatile Map<String, String> mJSSettings;
    private int mStartedActivities;

    private NLTracking(Context context) {
        mAppContext = context.getApplicationContext();
        mDispatcher = new JSDispatcher(mAppContext);
    }

    /**
     * Called once from Application.onCreate.
     */
    public static void init(Context context) {
        NLTracking tracking = new NLTracking(context);
        if (tracking.mAppContext instanceof Application) {
            ((Application) tracking.mAppContext).registerActivityLifecycleCallbacks(tracking.new LifecycleCallbacks());
        }
        sInstance = tracking;
    }

    /**
     * @return the instance made by {@link #init(Context)}, or null before it
     */
    public static NLTracking getInstance() {
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * A JS tracker gets the dispatcher; a tracker added while the app is in the foreground is told
     * so at once.
     */
    public void addTracker(NLTracker tracker) {
        synchronized (this) {
            mTrackers.add(tracker);
            mJSSettings = null;
        }
        if (tracker instanceof NLCommonTracker) {
            ((NLCommonTracker) tracker).attachJSDispatcher(mDispatcher);
        }
        boolean foreground;
        synchronized (this) {
            foreground = mStartedActivities > 0;
        }
        if (foreground) {
            tracker.onApplicationInForeground();
        }
    }

    public void track(NLTrackingBasicParams params) {
        for (NLTracker tracker : mTrackers) {
            tracker.track(params);
        }
    }

    /**
     * The params every tracker adds to its hits (userId, isVip, ...).
     */
    public NLTrackingBasicParams getGlobalParams() {
        return mGlobalParams;
    }

    public MediaAnalytics getMediaAnalytics(NLTrackingMediaParams params) {
        return new NLMediaAnalytics(params);
    }

    /**
     * @return a media tracker for one player, reporting to the trackers added so far
     */
    public NLCollectorCenter createMediaTracker() {
        return new NLCollectorCenter(mAppContext, new ArrayList<NLTracker>(mTrackers));
    }

    /**
     * @return the severity level set for the video error code, or the given default
     */
    public int getVideoErrorSeverity(String code, int defaultLevel) {
        return parseLevel(getJSSettings().get(SETTING_SEVERITY + code), defaultLevel);
    }

    /**
     * @return true when errors of this severity level are to be sent
     */
    public boolean checkVideoErrorTrackLevel(int level) {
        return level <= parseLevel(getJSSettings().get(SETTING_TRACK_LEVEL), DEFAULT_VIDEO_ERROR_TRACK_LEVEL);
    }

    /**
     * The settings of the JS trackers' modules, the first tracker's value winning; read once per
     * set of trackers.
     */
    private synchronized Map<String, String> getJSSettings() {
        Map<String, String> settings = mJSSettings;
        if (settings == null) {
            settings = new HashMap<String, String>();
            for (NLTracker tracker : mTrackers) {
                if (tracker instanceof NLCommonTracker) {
                    for (Map.Entry<String, String> entry : ((NLCommonTracker) tracker).getJSSettings().entrySet()) {
                        if (!settings.containsKey(entry.getKey())) {
                            settings.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
            mJSSettings = settings;
        }
        return settings;
    }

    private static int parseLevel(String level, int defaultLevel) {
        try {
            return level != null ? Integer.parseInt(level.trim()) : defaultLevel;
        } catch (NumberFormatException e) {
            return defaultLevel;
        }
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (NLTracker tracker : mTrackers) {
                tracker.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            boolean toForeground;
            synchronized (NLTracking.this) {
                toForeground = mStartedActivities++ == 0;
            }
            for (NLTracker tracker : mTrackers) {
                if (toForeground) {
                    tracker.onApplicationInForeground();
                }
                tracker.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (NLTracker tracker : mTrackers) {
                tracker.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (NLTracker tracker : mTrackers) {
                tracker.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            boolean toBackground;
            synchronized (NLTracking.this) {
                toBackground = mStartedActivities > 0 && --mStartedActivities == 0;
            }
            for (NLTracker tracker : mTrackers) {
                tracker.onActivityStopped(activity);
                if (toBackground) {
                    tracker.onApplicationInBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (NLTracker tracker : mTrackers) {
                tracker.onActivityDestroyed(activity);
            }
        }
    }
}
