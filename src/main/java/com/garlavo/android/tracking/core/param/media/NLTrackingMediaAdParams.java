package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

/**
 * The parameters of an ad within a media session.
 */
public class NLTrackingMediaAdParams extends NLTrackingBasicParams {

    public NLTrackingMediaAdParams(NLTrackingMediaAdParams params) {
        super(params.toMap());
    }

    public void setMediaAction(String mediaAction) {
        put("_mediaAction", mediaAction);
    }
}
