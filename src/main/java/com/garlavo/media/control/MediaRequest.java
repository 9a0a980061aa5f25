/*
 * Describes one media item to play: its location, source kind, optional content type, start
 * position, advertising and DRM settings, encryption info and a free-form parameter map. Most
 * setters return the same instance so calls can be chained; setMediaEncryption and setDRMLicense
 * return nothing. For offline MP4 sources the stored data source and the value getDataSource
 * returns differ. Putting the httpProxyEnabled parameter also updates MediaLog. toString renders
 * the request as labelled lines for logs.
 */
package com.garlavo.media.control;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MediaRequest implements Serializable {

    private static final long serialVersionUID = 3890759293564429196L;

    /**
     * Source kinds held in mDataSourceType. Only OFFLINE_MP4 changes what getDataSource returns,
     * and toString names only ARCHIVE and LIVE.
     */
    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0x0000;
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 0x0001;
    public static final int DATA_SOURCE_TYPE_LIVE = 0x0002;
    public static final int DATA_SOURCE_TYPE_OFFLINE_MP4 = 0x0003;

    public static final String CONTENT_TYPE_MP4 = "video/mp4";
    public static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";

    private static final String GARLAVO_OFFLINE_MP4 = "GarlaVoOfflineMp4:";

    /**
     * Created lazily by getParams, so null means no parameter was ever put or fetched through
     * getParams.
     */
    private HashMap<String, Object> mParameters;
    private int mDataSourceType;
    private String mDataSource;
    private String mContentType;
    /**
     * Boxed, so it can be null; it stays null until setSeekWhenPrepared is called.
     */
    private Long mSeekWhenPrepared;
    private boolean mAdvertisementEnabled;
    private String mDRMLicenseServer;
    private String mDRMToken;
    private MediaEncryption mMediaEncryption;

    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    /**
     * Advertising starts enabled for every constructor, since the other two delegate here; the
     * remaining object fields start null.
     */
    public MediaRequest(String dataSource, int dataSourceType) {
        mDataSource = dataSource;
        mDataSourceType = dataSourceType;
        mAdvertisementEnabled = true;
    }

    public MediaRequest setDataSource(String dataSource) {
        mDataSource = dataSource;
        return this;
    }

    /**
     * Offline MP4 sources get the offline prefix here, so callers see "GarlaVoOfflineMp4:" + path
     * while the field keeps the bare path. toString prints the bare field.
     */
    public String getDataSource() {
        if (DATA_SOURCE_TYPE_OFFLINE_MP4 == mDataSourceType) {
            return GARLAVO_OFFLINE_MP4 + mDataSource;
        }
        return mDataSource;
    }

    public MediaRequest setDataSourceType(int dataSourceType) {
        mDataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mMediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mMediaEncryption;
    }

    public MediaRequest setSeekWhenPrepared(Long seekWhenPrepared) {
        mSeekWhenPrepared = seekWhenPrepared;
        return this;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public MediaRequest setAdvertisementEnabled(boolean advertisementEnabled) {
        mAdvertisementEnabled = advertisementEnabled;
        return this;
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }

    /**
     * Whitespace is trimmed and a blank result is stored as null. So " video/mp4 " becomes
     * "video/mp4", and "  " becomes null, the same as unspecified.
     */
    public MediaRequest setContentType(String contentType) {
        if (contentType != null) {
            contentType = contentType.trim();
            if (contentType.length() == 0) {
                contentType = null;
            }
        }
        mContentType = contentType;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * @deprecated use {@link #setContentType(String)} instead.
     */
    @Deprecated
    public MediaRequest setM3u8DataSource(Boolean m3u8) {
        // True sets the M3U8 content type; false or null leaves the content type unspecified.
        return setContentType(Boolean.TRUE.equals(m3u8) ? CONTENT_TYPE_M3U8 : null);
    }

    /**
     * @deprecated use {@link #getContentType()} instead.
     */
    @Deprecated
    public boolean isM3u8DataSource() {
        // Exact, case-sensitive match against CONTENT_TYPE_M3U8; any other content type, or null,
        // gives false.
        return CONTENT_TYPE_M3U8.equals(mContentType);
    }

    /**
     * Both values are replaced together, so passing null clears them.
     */
    public void setDRMLicense(String serverUrl, String actionToken) {
        mDRMLicenseServer = serverUrl;
        mDRMToken = actionToken;
    }

    public String getDRMLicenseServer() {
        return mDRMLicenseServer;
    }

    public String getDRMToken() {
        return mDRMToken;
    }

    public MediaRequest putParam(String key, Object param) {
        // getParams creates the map on first use; a repeated key overwrites the earlier value.
        getParams().put(key, param);
        // A Boolean under httpProxyEnabled is also pushed to MediaLog. Any other value type is
        // stored but not forwarded. Entries put straight into the map returned by getParams skip
        // this step.
        if (TextUtils.equals(key, "httpProxyEnabled") && param instanceof Boolean) {
            MediaLog.setHttpProxyEnabled((Boolean) param);
        }
        return this;
    }

    public Object getParam(String key) {
        // Reads without creating the map, so a lookup on a request with no parameters allocates
        // nothing and returns null.
        return mParameters != null ? mParameters.get(key) : null;
    }

    /**
     * Returns the live backing map, not a copy, so changes made through it alter this request.
     */
    public Map<String, Object> getParams() {
        HashMap<String, Object> parameters = mParameters;
        if (parameters == null) {
            mParameters = parameters = new HashMap<String, Object>();
        }
        return parameters;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, null);
        return sb.toString();
    }

    /**
     * Writes four labelled lines (uri, type, content type, parameters), each preceded by prefix
     * when it is not null. Nothing is written after the closing brace.
     */
    public void toString(StringBuffer sb, String prefix) {
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("uri: '").append(mDataSource).append("'\n");
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("type: '");
        switch (mDataSourceType) {
            case MediaRequest.DATA_SOURCE_TYPE_ARCHIVE:
                sb.append("normal");
                break;
            case MediaRequest.DATA_SOURCE_TYPE_LIVE:
                sb.append("live");
                break;
            default:
                sb.append("unknown");
                break;
        }
        sb.append("'\n");

        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("content type: '");
        sb.append(mContentType != null ? mContentType : "unspecified");
        sb.append("'\n");

        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append("parameters: {");
        Map<String, Object> parameters = mParameters;
        if (parameters != null && !parameters.isEmpty()) {
            String p = "\n";
            if (prefix != null) {
                // Each parameter entry starts on a new line indented by the prefix twice; for
                // example, prefix "  " yields "\n    key: value". With a null prefix, each entry
                // starts at the beginning of the line.
                p += prefix + prefix;
            }
            Map.Entry<String, Object> e;
            for (Map.Entry<String, Object> anEntrySet : parameters.entrySet()) {
                e = anEntrySet;
                sb.append(p).append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        sb.append("}");
    }
}
