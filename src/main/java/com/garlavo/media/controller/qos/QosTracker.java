/*
 * Collects playback quality measurements in a shared QosParams object and reports them to that
 * object's server URL over HTTP. trackQosEvent updates the state as playback events arrive. OPEN
 * stamps a wall-clock time, PREPARED turns it into a startup time, BUFFERING counts stalls and
 * their lengths, and COMPLETION, ERROR or RELEASE clear the timing, byte and drop-frame baselines.
 * trackQosPostEvent sends a snapshot either as a form POST (the default) or as a GET query string,
 * built by two parallel parameter builders. Each report stores the loaded size as the baseline for
 * the next byte delta, and it may trim the shared buffer list. The request runs synchronously on
 * the caller's thread.
 */
package com.garlavo.media.controller.qos;

import android.util.Log;

import com.garlavo.android.common.util.DeviceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * QosTracker, use to track more specific events. You can also use the getUpdateInterval() to get the interval of the
 * track operations.
 */
@Deprecated
public class QosTracker {

    /**
     * Event codes accepted by trackQosEvent; any other value is ignored.
     */
    public static final int          EVENT_QOS_OPEN         = 1;
    public static final int          EVENT_QOS_PREPARED     = 2;
    public static final int          EVENT_QOS_BUFFERING    = 3;
    public static final int          EVENT_QOS_COMPLETION   = 4;
    public static final int          EVENT_QOS_ERROR        = 5;
    public static final int          EVENT_QOS_RELEASE      = 6;

    public static final String       ENCODING_TYPE_UTF_8    = "utf-8";

    /**
     * Values written to the streamType parameter: live when QosParams.getStreamType() equals
     * DATA_SOURCE_TYPE_LIVE, and vod for any other type.
     */
    private static final String      STREAM_TYPE_LIVE       = "0";
    private static final String      STREAM_TYPE_VOD        = "1";

    /**
     * Values written to the switchMethod parameter, chosen by isManualSwitchMethod.
     */
    private static final String      SWITCH_TYPE_AUTO       = "0";
    private static final String      SWITCH_TYPE_MANUL      = "1";

    private static final int         DATA_SOURCE_TYPE_LIVE  = 2;

    private static final String      TAG                    = "QosTracker";
    private static final int         MAX_BUFFERING_COUNT    = 10;
    private static final int         VALUE_ZERO             = 0;

    /**
     * When true, GET requests, POST parameters and the bodies of 200 responses are written to
     * logcat.
     */
    private boolean                  mIsLogHtttpRequest     = false;
    /**
     * Selects POST (true) or GET for trackQosPostEvent; the constructor sets it to true.
     */
    private boolean                  mHttpPost              = false;

    /**
     * Shared state that accumulates measurements between reports; the builders read it and also
     * update its baselines and buffer list.
     */
    private QosParams                mQosParams;
    /**
     * Wall-clock time in milliseconds recorded at EVENT_QOS_OPEN, not a playback position; reset
     * sets it back to 0.
     */
    private long                     mOpenVideoPosition;

    /**
     * Charset for the POST form entity; null means the entity's default. The GET path does not use
     * it.
     */
    private String                   mEncodeFormat;
    /**
     * Upper limit on bufferTime values per report; 0 or a negative value means no limit.
     */
    private int                      mBufferCountMax;

    /**
     * initialize with the qos params which include video information,like url
     * ,description,ect...
     * 
     * @param qosParams cannot be null.
     */
    public QosTracker(QosParams qosParams) {
        // Rejecting null here lets the rest of the class dereference mQosParams without checks.
        if (qosParams == null) throw new NullPointerException("qos params can not be null.");
        this.mHttpPost = true;
        this.mBufferCountMax = 0;
        this.mQosParams = qosParams;
    }

    /**
     * Track a qos event
     * 
     * @param type {@link #EVENT_QOS_OPEN EVENT_QOS_OPEN},
     *            {@link #EVENT_QOS_PREPARED EVENT_QOS_PREPARED},
     *            {@link #EVENT_QOS_BUFFERING EVENT_QOS_BUFFERING},
     *            {@link #EVENT_QOS_COMPLETION EVENT_QOS_COMPLETION},
     *            {@link #EVENT_QOS_ERROR EVENT_QOS_ERROR},
     *            {@link #EVENT_QOS_RELEASE EVENT_QOS_RELEASE}
     */
    public void trackQosEvent(int type) {
        // -1 is not positive, so a BUFFERING event sent through this overload only increments the
        // count and records no duration.
        trackQosEvent(type, -1);
    }

    /**
     * Track a qos event.
     * 
     * @param type {@link #EVENT_QOS_OPEN EVENT_QOS_OPEN},
     *            {@link #EVENT_QOS_PREPARED EVENT_QOS_PREPARED},
     *            {@link #EVENT_QOS_BUFFERING EVENT_QOS_BUFFERING},
     *            {@link #EVENT_QOS_COMPLETION EVENT_QOS_COMPLETION},
     *            {@link #EVENT_QOS_ERROR EVENT_QOS_ERROR},
     *            {@link #EVENT_QOS_RELEASE EVENT_QOS_RELEASE}
     * @param bufferingSeconds buffering time, added to the buffer list if
     *            positive
     */
    public void trackQosEvent(int type, int bufferingSeconds) {
        switch (type) {
        case EVENT_QOS_COMPLETION:
        case EVENT_QOS_ERROR:
        case EVENT_QOS_RELEASE:
            // End-of-playback events clear the open timestamp and the byte and drop-frame
            // baselines; the buffer count and buffer list keep their values.
            reset();
            break;
        case EVENT_QOS_OPEN:
            getQosTimePosition(EVENT_QOS_OPEN);
            break;
        case EVENT_QOS_PREPARED:
            getQosTimePosition(EVENT_QOS_PREPARED);
            break;
        case EVENT_QOS_BUFFERING:
            // Each buffering event raises the counter, but a duration is stored only when
            // positive, so the list can be shorter than the count.
            mQosParams.setBufferCount(mQosParams.getBufferCount() + 1);
            if (bufferingSeconds > 0) {
                mQosParams.getBufferList().add(Integer.valueOf(bufferingSeconds));
            }
            break;
        default:
            break;
        }

    }

    /**
     * Track a qos post event.
     * 
     * @param currentPosition
     * @param isFullScreen true if current is fullscreen model.
     * @param bitrate Video streaming bitrate.
     * @param dropFrame
     * @param loadedSize
     * @param isSwitchMethod true if stream switching.
     * @param isManualSwitchMethod true if by user manually set stream.
     */
    public void trackQosPostEvent(final int currentPosition, final boolean isFullScreen, final int bitrate,
                    final int dropFrame, final int loadedSize, final boolean isSwitchMethod, final boolean isManualSwitchMethod) {
        if (mHttpPost) {
            // The POST path sends absolute values of bitrate, dropped frames and loaded size; the
            // GET path passes them through with their sign.
            innerTrackQosPostEvent(currentPosition, isFullScreen, Math.abs(bitrate), Math.abs(dropFrame),
                            Math.abs(loadedSize), isSwitchMethod, isManualSwitchMethod);
        } else {
            innerTrackQosGetEvent(currentPosition, isFullScreen, bitrate, dropFrame, loadedSize,
                            isSwitchMethod, isManualSwitchMethod);
        }
    }

    /**
     * Max buffer count you can report to server. 0,means not limited.
     * 
     * @param bufferCountMax
     */
    public void setBufferCountMax(int bufferCountMax) {
        this.mBufferCountMax = bufferCountMax;
    }

    /**
     * Use this encoded format to encode data requested.
     * 
     * @param format {@link #ENCODING_TYPE_UTF_8}
     */
    public void setEncodeFormat(String format) {
        this.mEncodeFormat = format;
    }

    /**
     * Whether log HttpClient request in the logcat.
     * 
     * @param isPrintLog
     */
    public void setLogHtttpRequest(boolean isPrintLog) {
        this.mIsLogHtttpRequest = isPrintLog;
    }

    /**
     * If true,use HttpPost ,otherwise HttpGet
     * 
     * @param httpPost
     */
    public void setHttpPost(boolean httpPost) {
        this.mHttpPost = httpPost;
    }

    /**
     * Get the update interval of the qos params.
     * 
     * @see #trackQosPostEvent(int, boolean, int, int, int, boolean, boolean)
     * @return the update interval, or -1 if there are no qos params
     */
    public int getUpdateInterval() {
        return mQosParams != null ? mQosParams.getUpdateInterval() : -1;
    }

    private void reset() {
        // Zeroing the baselines makes the next report's deltas equal to the full loaded size and
        // drop count.
        mOpenVideoPosition = 0;
        if (mQosParams != null) {
            mQosParams.setBytesLoaded(VALUE_ZERO);
            mQosParams.setDropFrameCount(VALUE_ZERO);
        }
    }

    /*
     * Http get request
     */
    private void innerTrackQosGetEvent(final int currentPosition, final boolean isFullScreen, final int bitrate,
                    final int dropFrame, final int loadedSize, final boolean isSwitchMethod, final boolean isManualSwitchMethod) {
        String qosGetParams = getQosGetParams(currentPosition, isFullScreen, bitrate, dropFrame, loadedSize,
                        isSwitchMethod, isManualSwitchMethod);
        String getRequest = mQosParams.getServerUrl() + "?" + qosGetParams;
        HttpGet httpGet = new HttpGet(getRequest);
        // A new client is created for each report and shut down in finally, so no connection is
        // kept between reports. execute blocks the calling thread until the server answers or
        // fails.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            // The request is logged only after execute returns, so a request that throws is not
            // logged.
            if (mIsLogHtttpRequest) {
                Log.i(TAG, getRequest);
            }
            printHttpResponse(response);
        } catch (Exception e) {
            // Network and parsing failures are printed and swallowed; the caller gets no signal
            // that the report failed.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /*
     * Http post request
     */
    private void innerTrackQosPostEvent(final int currentPosition, final boolean isFullScreen, final int bitrate,
                    final int dropFrame, final int loadedSize, final boolean isSwitchMethod, final boolean isManualSwitchMethod) {
        // Delta against the count from the previous report; for example, stored 10 and now 15
        // gives 5. The stored count is updated before sending, so a failed send still moves the
        // baseline.
        int detalDropFrame = Math.abs(dropFrame - mQosParams.getDropFrameCount());
        mQosParams.setDropFrameCount(dropFrame);

        HttpClient httpClient = new DefaultHttpClient();
        try {
            List<NameValuePair> httpPostParams = getQosPostParams(currentPosition, isFullScreen, bitrate,
                            detalDropFrame, loadedSize, isSwitchMethod, isManualSwitchMethod);
            // With mEncodeFormat null, the single-argument constructor picks the library's default
            // charset.
            UrlEncodedFormEntity entity = (mEncodeFormat != null) ? new UrlEncodedFormEntity(httpPostParams,
                            mEncodeFormat) : new UrlEncodedFormEntity(httpPostParams);
            HttpPost request = new HttpPost(mQosParams.getServerUrl());
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            printHttpResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Must see OPEN before PREPARED, because PREPARED measures from the timestamp OPEN stored.
     */
    private void getQosTimePosition(int type) {
        if (type == EVENT_QOS_OPEN) {
            mOpenVideoPosition = System.currentTimeMillis();
        } else if (type == EVENT_QOS_PREPARED) {
            // Elapsed milliseconds since OPEN; for example, opened at 1000 and prepared at 3500
            // gives 2500. A negative result is stored as 0.
            int startupTime = (int) (System.currentTimeMillis() - mOpenVideoPosition);
            if (startupTime < 0 || startupTime > Integer.MAX_VALUE) {
                startupTime = 0;
            }
            mQosParams.setStartupTime(startupTime);
        }
    }

    /**
     * Builds the GET query string. Text values go through URLEncoder with the platform default
     * charset, while numbers and gameDate are appended as they are. Unlike the POST builder,
     * switchMethod is always sent, dropFrame is sent as given rather than as a delta, and an empty
     * buffer list falls back to the buffer counter.
     */
    private String getQosGetParams(final int currentDuration, final boolean isFullScreen, final int bitrate,
                    final int dropFrame, final int loadedSize, final boolean isSwitchMethod, final boolean isManualSwitchMethod) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("msgID=" + mQosParams.getMsgID());
        buffer.append("&updateInterval=" + mQosParams.getUpdateInterval());
        buffer.append("&appType=" + URLEncoder.encode(mQosParams.getAppType()));
        buffer.append("&deviceType=" + URLEncoder.encode(DeviceUtil.getDeviceType()));
        buffer.append("&os=" + URLEncoder.encode(DeviceUtil.getOS()));
        buffer.append("&clientID=" + URLEncoder.encode(mQosParams.getClientID()));
        buffer.append("&networkType=" + URLEncoder.encode(mQosParams.getNetworkType()));
        buffer.append("&siteID=" + URLEncoder.encode(mQosParams.getSiteID()));
        buffer.append("&productID=" + URLEncoder.encode(mQosParams.getProductID()));
        buffer.append("&cdnName=" + URLEncoder.encode(mQosParams.getCdnName()));
        buffer.append("&eventType=" + URLEncoder.encode(mQosParams.getEventType()));

        // the stream url is sent without its query string
        String videoUrl = mQosParams.getStreamURL();
        // Everything from the first '?' on is cut, so "v.m3u8?t=1" becomes "v.m3u8".
        if (videoUrl.contains("?")) {
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
        }
        buffer.append("&viewID=" + URLEncoder.encode(mQosParams.getViewID()));
        buffer.append("&streamURL=" + URLEncoder.encode(videoUrl));
        // streamType: live, otherwise vod.
        buffer.append("&streamType=" + ((mQosParams.getStreamType() == DATA_SOURCE_TYPE_LIVE) ? STREAM_TYPE_LIVE : STREAM_TYPE_VOD));
        buffer.append("&streamDescription=" + URLEncoder.encode(mQosParams.getStreamDescription()));

        buffer.append("&switchMethod=" + (isManualSwitchMethod ? SWITCH_TYPE_MANUL : SWITCH_TYPE_AUTO));

        // bytesLoadedDelta, bytes loaded since the last track request
        long bytesLoadedDetal = Math.abs(loadedSize - mQosParams.getBytesLoaded());
        mQosParams.setBytesLoaded(loadedSize);

        buffer.append("&windowMode=" + (isFullScreen ? "fullscreen" : "normal"));

        buffer.append("&startupTime=" + mQosParams.getStartupTime());
        buffer.append("&playTime=" + currentDuration);
        buffer.append("&bitrate=" + bitrate);

        buffer.append("&bytesLoaded=" + loadedSize);
        buffer.append("&bytesLoadedDelta=" + bytesLoadedDetal);

        buffer.append("&dropFrameCount=" + dropFrame);

        buffer.append("&bufferLength=" + VALUE_ZERO);
        final ArrayList<Integer> bufferList = mQosParams.getBufferList();
        boolean hasBufferTime = bufferList.size() > 0;

        // With recorded durations, one bufferTime is sent per duration. Without any, the counter
        // decides how many bufferTime=0 entries are sent.
        int bufferCount = hasBufferTime ? bufferList.size() : mQosParams.getBufferCount();
        // drop the oldest buffer times beyond the max count
        if (mBufferCountMax > 0 && bufferCount > mBufferCountMax) {
            if (hasBufferTime) {
                for (int i = 0; i < bufferCount - mBufferCountMax; i++) {
                    bufferList.remove(0);
                }
            }
            bufferCount = mBufferCountMax;
        }

        for (int i = 0; i < bufferCount; i++) {
            buffer.append("&bufferTime=" + (hasBufferTime ? String.valueOf(bufferList.get(i)) : String.valueOf(VALUE_ZERO)));
        }

        if (mQosParams.getGameID() != null) {
            buffer.append("&gameID=" + URLEncoder.encode(mQosParams.getGameID()));
        }
        if (mQosParams.getProgID() != null) {
            buffer.append("&progID=" + URLEncoder.encode(mQosParams.getProgID()));
        }
        if (mQosParams.getHomeTeam() != null) {
            buffer.append("&homeTeam=" + URLEncoder.encode(mQosParams.getHomeTeam()));
        }
        if (mQosParams.getAwayTeam() != null) {
            buffer.append("&awayTeam=" + URLEncoder.encode(mQosParams.getAwayTeam()));
        }
        if (mQosParams.getGameDate() != null) {
            buffer.append("&gameDate=" + mQosParams.getGameDate());
        }

        if (mQosParams.getUserID() != null) {
            // The user ID is sent only in the form produced by QoSEncryptUtils.
            buffer.append("&userID=" + QoSEncryptUtils.encryptUserID(mQosParams.getUserID()));
        }
        return buffer.toString();
    }

    /**
     * Builds the POST form fields with raw values, because UrlEncodedFormEntity does the encoding.
     * dropFrame here is already the delta computed by innerTrackQosPostEvent.
     */
    private List<NameValuePair> getQosPostParams(final int currentDuration, final boolean isFullScreen, final int bitrate,
                    final int dropFrame, final int loadedSize, final boolean isSwitchMethod, final boolean isManualSwitchMethod) {
        List<NameValuePair> httpPostParams = new ArrayList<NameValuePair>();
        httpPostParams.add(new BasicNameValuePair("msgID", String.valueOf(mQosParams.getMsgID())));
        httpPostParams.add(new BasicNameValuePair("updateInterval", String.valueOf(mQosParams.getUpdateInterval())));
        httpPostParams.add(new BasicNameValuePair("appType", mQosParams.getAppType()));
        httpPostParams.add(new BasicNameValuePair("deviceType", DeviceUtil.getDeviceType()));
        httpPostParams.add(new BasicNameValuePair("os", DeviceUtil.getOS()));
        httpPostParams.add(new BasicNameValuePair("clientID", mQosParams.getClientID()));
        httpPostParams.add(new BasicNameValuePair("networkType", mQosParams.getNetworkType()));
        httpPostParams.add(new BasicNameValuePair("siteID", mQosParams.getSiteID()));
        httpPostParams.add(new BasicNameValuePair("productID", mQosParams.getProductID()));
        httpPostParams.add(new BasicNameValuePair("cdnName", mQosParams.getCdnName()));
        httpPostParams.add(new BasicNameValuePair("eventType", mQosParams.getEventType()));

        // if mQosParams.getStreamURL() contain the "?",we just use the string
        // to the first
        String videoUrl = mQosParams.getStreamURL();
        if (videoUrl.contains("?")) {
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
        }
        httpPostParams.add(new BasicNameValuePair("viewID", mQosParams.getViewID()));

        httpPostParams.add(new BasicNameValuePair("streamURL", videoUrl));
        // streamType: live, otherwise vod.
        httpPostParams.add(new BasicNameValuePair("streamType", ((mQosParams.getStreamType() == DATA_SOURCE_TYPE_LIVE) ? STREAM_TYPE_LIVE
                        : STREAM_TYPE_VOD)));
        httpPostParams.add(new BasicNameValuePair("streamDescription", mQosParams.getStreamDescription()));

        // switchMethod is sent only when the caller reports a switch; the GET builder sends it
        // every time.
        if (isSwitchMethod) {
            httpPostParams.add(new BasicNameValuePair("switchMethod", (isManualSwitchMethod ? SWITCH_TYPE_MANUL : SWITCH_TYPE_AUTO)));
        }

        // bytesLoadedDelta, bytes loaded since the last track request
        long bytesLoadedDetal = Math.abs(loadedSize - mQosParams.getBytesLoaded());
        // Same baseline update as in the GET builder, so whichever path runs moves the shared byte
        // baseline.
        mQosParams.setBytesLoaded(loadedSize);

        httpPostParams.add(new BasicNameValuePair("windowMode", (isFullScreen ? "fullscreen" : "normal")));

        httpPostParams.add(new BasicNameValuePair("startupTime", String.valueOf(mQosParams.getStartupTime())));
        httpPostParams.add(new BasicNameValuePair("playTime", String.valueOf(currentDuration)));
        httpPostParams.add(new BasicNameValuePair("bitrate", String.valueOf(bitrate)));

        httpPostParams.add(new BasicNameValuePair("bytesLoaded", String.valueOf(loadedSize)));
        httpPostParams.add(new BasicNameValuePair("bytesLoadedDelta", String.valueOf(bytesLoadedDetal)));

        httpPostParams.add(new BasicNameValuePair("dropFrameCount", String.valueOf(dropFrame)));

        httpPostParams.add(new BasicNameValuePair("bufferLength", String.valueOf(VALUE_ZERO)));

        final ArrayList<Integer> bufferList = mQosParams.getBufferList();
        boolean hasBufferTime = bufferList.size() > 0;

        // The buffer counter is not used here, so with an empty list no bufferTime field is sent
        // even after buffering events.
        int bufferCount = hasBufferTime ? bufferList.size() : VALUE_ZERO;
        // drop the oldest buffer times beyond the max count
        if (mBufferCountMax > 0 && bufferCount > mBufferCountMax) {
            if (hasBufferTime) {
                for (int i = 0; i < bufferCount - mBufferCountMax; i++) {
                    bufferList.remove(0);
                }
            }
            bufferCount = mBufferCountMax;
        }

        for (int i = 0; i < bufferCount && hasBufferTime; i++) {
            String bufferTime = String.valueOf(bufferList.get(i));
            httpPostParams.add(new BasicNameValuePair("bufferTime", bufferTime));
        }

        if (mQosParams.getGameID() != null) {
            httpPostParams.add(new BasicNameValuePair("gameID", mQosParams.getGameID()));
        }
        if (mQosParams.getProgID() != null) {
            httpPostParams.add(new BasicNameValuePair("progID", mQosParams.getProgID()));
        }
        if (mQosParams.getHomeTeam() != null) {
            httpPostParams.add(new BasicNameValuePair("homeTeam", mQosParams.getHomeTeam()));
        }
        if (mQosParams.getAwayTeam() != null) {
            httpPostParams.add(new BasicNameValuePair("awayTeam", mQosParams.getAwayTeam()));
        }
        if (mQosParams.getGameDate() != null) {
            httpPostParams.add(new BasicNameValuePair("gameDate", mQosParams.getGameDate()));
        }

        if (mQosParams.getUserID() != null) {
            httpPostParams.add(new BasicNameValuePair("userID", QoSEncryptUtils.encryptUserID(mQosParams.getUserID())));
        }

        // When enabled, a verbose-level header is logged, followed by each name and value at info
        // level in send order.
        if (mIsLogHtttpRequest) {
            int count = httpPostParams.size();
            Log.v(TAG, "HttpRequest parms count: " + count);
            Log.v(TAG, "SWITCH_TYPE_AUTO: " + SWITCH_TYPE_AUTO);
            Log.v(TAG, "SWITCH_TYPE_MANUAL: " + SWITCH_TYPE_MANUL);
            Log.v(TAG, "STREAM_TYPE_LIVE: " + STREAM_TYPE_LIVE);
            Log.v(TAG, "STREAM_TYPE_VOD: " + STREAM_TYPE_VOD);
            Log.v(TAG, "***************************************");
            String paramName = null;
            for (int i = 0; i < count; i++) {
                paramName = httpPostParams.get(i).getName();
                Log.i(TAG + "_HttpRequest", "  " + paramName + " -> " + httpPostParams.get(i).getValue());
            }
        }

        return httpPostParams;
    }

    /**
     * Logs only when logging is on and the status is 200; reading the body into a string consumes
     * the entity. Both callers invoke it inside try, so its exceptions are swallowed there.
     */
    private void printHttpResponse(HttpResponse response) throws ParseException, IOException {
        if (mIsLogHtttpRequest && response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                String entityString = EntityUtils.toString(response.getEntity());
                Log.d(TAG + "_HttpResponse", "HttpResponse_Code: " + responseCode + " -> Entity: " + entityString);
            }
        }
    }

}
