package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

/**
 * The parameters of an ad within a media session.
 */
public class NLTrackingMediaAdParams extends NLTrackingBasicParams {

    /**
     * Copies the given params; null starts an empty set, as for the first ad of a session.
     */
    public NLTrackingMediaAdParams(NLTrackingMediaAdParams params) {
        super(params != null ? params.toMap() : null);
    }

    public void setMediaAction(String mediaAction) {
        put("_mediaAction", mediaAction);
    }
}
