/*
 * Video request that adds a publish-point type, a PublishPointSupport and a PublishPoint to
 * BaseVideoRequest through plain getters and setters. It is Serializable, so NewPlayerFragment can
 * read it back from its arguments with getSerializable.
 */
package com.garlavo.ahl.library.player;

import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.media.controller.bean.BaseVideoRequest;

import java.io.Serializable;

public class AHLVideoResuest extends BaseVideoRequest implements Serializable {
    private static final long serialVersionUID = 8256567662848911147L;
    /**
     * These fields are serialized with the object, so any non-null PublishPointSupport or
     * PublishPoint must itself be serializable or writing the request fails.
     */
    private PublishPointSupport.TYPE mType;
    private PublishPointSupport support;
    private PublishPoint ppt;

    public PublishPointSupport.TYPE getType() {
        return mType;
    }

    public void setType(PublishPointSupport.TYPE type) {
        this.mType = type;
    }

    public PublishPointSupport getSupport() {
        return support;
    }

    public void setSupport(PublishPointSupport support) {
        this.support = support;
    }

    public PublishPoint getPpt() {
        return ppt;
    }

    public void setPpt(PublishPoint ppt) {
        this.ppt = ppt;
    }
}
