package com.garlavo.android.tracking.core.tracker;

import java.util.Map;

/**
 * One call into a tracker's JS module: its params go to the module's track (or trackMedia)
 * function, and the module's result goes back to the delivery.
 */
public class JSRequest {

    public final String jsPath;

    /**
     * The params handed to the JS module.
     */
    public final Map<String, Object> params;

    /**
     * Fields merged into the JS result after it is checked (e.g. the CDN bytes of a media report).
     */
    public Map<String, String> postParams;

    final JSDispatcher.JSResultDelivery delivery;

    private final boolean mMedia;

    private JSRequest(String jsPath, Map<String, Object> params, JSDispatcher.JSResultDelivery delivery, boolean media) {
        this.jsPath = jsPath;
        this.params = params;
        this.delivery = delivery;
        mMedia = media;
    }

    /**
     * @return true when the request goes to the module's trackMedia function
     */
    public boolean isMedia() {
        return mMedia;
    }

    public static JSRequest newTrack(String jsPath, Map<String, Object> params, JSDispatcher.JSResultDelivery delivery) {
        return new JSRequest(jsPath, params, delivery, false);
    }

    public static JSRequest newTrackMedia(String jsPath, Map<String, Object> params, JSDispatcher.JSResultDelivery delivery) {
        return new JSRequest(jsPath, params, delivery, true);
    }
}
