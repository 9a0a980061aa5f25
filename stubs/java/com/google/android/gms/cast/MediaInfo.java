// Stand-in for Google Play Services' cast MediaInfo: what a sender asks the receiver to play.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the library, the builder accepts a null or empty content ID without throwing, and toJson
 * writes the metadata as title and subtitle only, leaving out the metadata type and images that
 * the library's JSON carries.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;
    private int mStreamType = STREAM_TYPE_NONE;
    private String mContentType;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * The form the media goes to the receiver in.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", mContentId);
            json.put("streamType", mStreamType == STREAM_TYPE_LIVE ? "LIVE" : mStreamType == STREAM_TYPE_BUFFERED ? "BUFFERED" : "NONE");
            json.putOpt("contentType", mContentType);
            if (mMetadata != null) {
                JSONObject metadata = new JSONObject();
                metadata.putOpt("title", mMetadata.getString(MediaMetadata.KEY_TITLE));
                metadata.putOpt("subtitle", mMetadata.getString(MediaMetadata.KEY_SUBTITLE));
                json.put("metadata", metadata);
            }
            json.putOpt("customData", mCustomData);
        } catch (JSONException e) {
            // values are strings and objects only
        }
        return json;
    }

    @Override
    public String toString() {
        return "MediaInfo" + toJson();
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mInfo.mCustomData = customData;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
