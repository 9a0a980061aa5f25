package com.garlavo.android.tracking.core.param;

/**
 * An event a tracker sends by its own means; the JS trackers ignore it.
 */
public class NLTrackingCustomEventParams extends NLTrackingBasicParams {
}
