/*
 * Sends Google Analytics hits by way of a JavaScript round trip. The Builder fills a GAConfig, and
 * the constructor uses it to create a Google Tracker or takes the one supplied. track merges the
 * global and per-call params into a request dispatched to the JS path, and the script's result
 * comes back in onJSResult, which checks it, merges the request's post params and sends either a
 * screen view or an event hit. Dispatch happens only once a JSDispatcher is attached, and media
 * tracking goes through the GAMediaExecutor this tracker creates.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.NLTrackingCustomEventParams;
import com.garlavo.android.tracking.core.tracker.JSRequest;
import com.garlavo.android.tracking.core.tracker.NLCollectorExecutor;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Map;

/**
 * {@link com.garlavo.android.tracking.core.NLTracker} which collects data using Google Analytics SDK.
 *
 */
public class NLGATracker extends NLCommonTracker {

    public static final String DEFAULT_ID = "nl.lib.tracker.ga";

    private static final String TAG = "GATracker";
    /**
     * Script that the inherited request and settings helpers use through getJsPath.
     */
    private static final String JS_PATH = "js/ga.js";

    private final Tracker mGoogleTracker;
    private final GAConfig mGAConfig;

    private NLGATracker(Builder builder) {
        super(builder.applicationContext);
        mGAConfig = builder.config;
        mGoogleTracker = initGoogleTracker(mApplicationContext, builder);
    }

    @Override
    public String getDefaultId() {
        return DEFAULT_ID;
    }

    @Override
    public String getJsPath() {
        return JS_PATH;
    }

    @Override
    public NLCollectorExecutor newCollectorExecutor() {
        return new GAMediaExecutor(NLGATracker.this);
    }

    public Tracker getGoogleTracker() {
        return mGoogleTracker;
    }

    @Override
    public void track(NLTrackingBasicParams trackingParams) {
        if (trackingParams instanceof NLTrackingCustomEventParams) {
            // Do nothing for custom event here
            return;
        }

        Object trackTypeObj = trackingParams.get("_trackType");
        // Requests without a String track type are dropped, since onJSResult relies on this value
        // to pick the hit type.
        if (trackTypeObj == null || !(trackTypeObj instanceof String)) {
            return;
        }

        // Global params go in first so that a key in the call's params wins, e.g. a per-call
        // screen name replaces a global one.
        NLTrackingBasicParams resultParams = new NLTrackingBasicParams();
        resultParams.putAll(NLTracking.getInstance().getGlobalParams());
        resultParams.putAll(trackingParams);

        // Sent only when a JSDispatcher is attached; otherwise the call does nothing.
        dispatchJSTrack(resultParams.toMap());
    }

    @Override
    public void onJSResult(JSRequest request, Map<String, String> result) {
        // The check sees the result before the post params are merged in.
        boolean checkPass = GAUtil.GAParamsUtil.checkGAEvent(result, request.params);

        if (checkPass) {
            if (request.postParams != null) {
                // Post params overwrite any same-named values the script returned.
                result.putAll(request.postParams);
            }

            String _trackType = (String) request.params.get("_trackType");

            // Any type other than PAGE is sent as an event hit built from the result's category,
            // action, label and value.
            if (TextUtils.equals(_trackType, "PAGE")) {
                String screenName = result.get("screenName");
                mGoogleTracker.setScreenName(screenName);

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

                appendCustomDimensionsAndMetrics(builder, result.get("gaDimension"), result.get("gaMetric"));

                mGoogleTracker.send(builder.build());
            } else {
                String category = result.get("category");
                String action = result.get("action");
                String label = result.get("label");
                // The script must return value as a whole-number string, e.g. "5" becomes 5.
                long value = Long.parseLong(result.get("value"));

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);

                appendCustomDimensionsAndMetrics(builder, result.get("gaDimension"), result.get("gaMetric"));
                builder.setLabel(label);
                builder.setValue(value);

                mGoogleTracker.send(builder.build());

                NLTrackerLog.i(TAG, "googleTrack.send(" + builder.toString() + ")");
            }
        }
    }

    private void appendCustomDimensionsAndMetrics(HitBuilders.HitBuilder builder, String gaDimension, String gaMetric) {
        // Comma-separated lists map position i to slot i + 1, and empty entries are skipped but
        // keep their position, e.g. "a,,c" sets dimension 1 to "a" and dimension 3 to "c".
        String[] array = parseToArray(gaDimension);
        String tempStr;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                tempStr = array[i];
                if (!TextUtils.isEmpty(tempStr)) {
                    builder.setCustomDimension(i + 1, tempStr);
                }
            }
        }
        array = parseToArray(gaMetric);
        Float tempFloat;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Entries that are not numbers are skipped the same way, e.g. "1.5,x,2" sets
                // metrics 1 and 3.
                tempFloat = parseFloat(array[i]);
                if (tempFloat != null) {
                    builder.setCustomMetric(i + 1, tempFloat);
                }
            }
        }
    }

    private String[] parseToArray(String arrayString) {
        // String.split drops trailing empty entries, so "a,b," yields two items.
        return !TextUtils.isEmpty(arrayString) ? arrayString.split(",") : null;
    }

    private Float parseFloat(String str) {
        Float result = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Float.parseFloat(str);
            } catch (Exception e) {
                // A parse failure is logged and yields null, which the caller skips.
                e.printStackTrace();
            }
        }
        return result;
    }

    private Tracker initGoogleTracker(Context context, Builder builder) {
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);

        // 0: verbose logging, 3: errors only
        ga.getLogger().setLogLevel(NLTracking.getInstance().isDebugMode() ? 0 : 3);

        // The log level is set even for a supplied tracker, but a supplied tracker is returned as
        // is, without the dispatch period or the config flags below.
        if (builder.googleTracker != null) {
            return builder.googleTracker;
        }

        // The interval is kept in milliseconds; Google Analytics takes the period in seconds.
        if (mGAConfig.getUpdateInterval() > 0) {
            // The default 300000 ms becomes 300 s, and any interval under 1000 ms becomes 0.
            ga.setLocalDispatchPeriod((int) (mGAConfig.getUpdateInterval() / 1000));
        }

        Tracker tracker = ga.newTracker(mGAConfig.getGaa());

        tracker.enableAdvertisingIdCollection(mGAConfig.isAdvertisingIdCollection());
        tracker.enableAutoActivityTracking(mGAConfig.isAutoActivityTracking());
        tracker.enableExceptionReporting(mGAConfig.isExceptionReporting());

        return tracker;
    }

    /**
     * Build an instance of the <code>NLGATracker</code>.
     */
    public static class Builder extends NLCommonTracker.Builder {

        /**
         * Optional; when set, it is used instead of creating a tracker from the gaa.
         */
        private Tracker googleTracker;
        private GAConfig config;

        public Builder(Context context) {
            super(context);

            // The new config already holds the 300 s default interval.
            config = new GAConfig();
        }

        public Builder setDispatchInterval(long interval) {
            config.setUpdateInterval(interval);
            return this;
        }

        public Builder setGaa(String gaa) {
            config.setGaa(gaa);
            return this;
        }

        public Builder setAdvertisingIdCollection(boolean advertisingIdCollection) {
            config.setAdvertisingIdCollection(advertisingIdCollection);
            return this;
        }

        public Builder setExceptionReporting(boolean exceptionReporting) {
            config.setExceptionReporting(exceptionReporting);
            return this;
        }

        public Builder setAutoActivityTracking(boolean autoActivityTracking) {
            config.setAutoActivityTracking(autoActivityTracking);
            return this;
        }

        public Builder setGoogleTracker(Tracker tracker) {
            googleTracker = tracker;
            return this;
        }

        /**
         * A missing gaa or a non-positive interval is only logged, and the tracker is still built
         * with these values.
         */
        public NLGATracker build() throws IllegalStateException {
            if (TextUtils.isEmpty(config.getGaa())) {
                NLTrackerLog.e(TAG, "gaa is NULL!");
            }

            if (config.getUpdateInterval() <= 0) {
                NLTrackerLog.e(TAG, "update interval is 0!");
            }

            return new NLGATracker(this);
        }
    }
}
