package com.garlavo.android.tracking.core.param.media;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

/**
 * The parameters of a media session, sent with every report of the media collector.
 */
public class NLTrackingMediaParams extends NLTrackingBasicParams {

    public NLTrackingMediaParams setId(String id) {
        put("_id", id);
        return this;
    }

    public NLTrackingMediaParams setName(String name) {
        put("_name", name);
        return this;
    }

    /**
     * @param mediaStatus "LIVE" or "VOD"
     */
    public NLTrackingMediaParams setMediaStatus(String mediaStatus) {
        put("_mediaStatus", mediaStatus);
        return this;
    }

    public NLTrackingMediaParams setPublishPoint(String publishPoint) {
        put("_publishPoint", publishPoint);
        return this;
    }

    public NLTrackingMediaParams setDataSource(String dataSource) {
        put("_dataSource", dataSource);
        return this;
    }
}
