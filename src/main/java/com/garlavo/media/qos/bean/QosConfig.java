/*
 * Holds the fields of a QoS report in a key-value map, along with a few sending settings:
 * encoding, thread count, thread priority and user agent. The constructor fills device and app
 * facts from QosHelpUtil at once. The chained setters then add enabled flag, server, site,
 * product, interval and app type. Those setters log an error for an empty or invalid value but
 * store it anyway. The nested parser builds the same object from an XML asset file.
 */
package com.garlavo.media.qos.bean;

import android.content.Context;
import android.util.Xml;

import com.garlavo.media.qos.bean.CONST.Key;
import com.garlavo.media.qos.bean.base.QosMaps;
import com.garlavo.media.qos.common.QosHelpUtil;
import com.garlavo.media.qos.common.QosLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;

public class QosConfig extends QosMaps {

    /**
     * A weak reference to the application context, so the config does not keep an Activity alive;
     * getContext returns null once the context is collected.
     */
    private final WeakReference<Context> mContext;

    private String mHttpEncodeFormat;

    private final int mThreadMax;

    private int mThreadPriority;

    private String mUserAgent;

    public QosConfig(Context context) {
        Context applicationContext = context.getApplicationContext();
        mHttpEncodeFormat = CONST.ENCODING_TYPE_UTF_8;
        // Fixed at 3 and has no setter, unlike the priority.
        mThreadMax = CONST.DEFAULT_THREAD_MAX;
        mThreadPriority = CONST.THREAD_PRIORITY_NORMAL;

        mContext = new WeakReference<>(applicationContext);

        put(Key.os, QosHelpUtil.getOsVersion());
        put(Key.deviceType, QosHelpUtil.getDeviceType());
        // May be null when neither telephony nor settings gives an ID; see getDeviceId.
        put(Key.clientID, QosHelpUtil.getDeviceId(applicationContext));
        // Every report starts as a heartbeat until another event type is put under this key.
        put(Key.eventType, CONST.EVENTTYPE.HEARTBEAT.name());
        put(Key.player, QosHelpUtil.getPlayerVersion());
        // Sampled once here, so a later change between WiFi and carrier shows only if the key is
        // put again.
        put(Key.networkType, QosHelpUtil.getNetworkType(applicationContext));
        put(Key.appVersion, QosHelpUtil.getAppVersionName(applicationContext));
        put(Key.convention, CONST.CONVENTION);
    }

    public QosConfig setEnabled(String enabled) {
        put(Key.enabled, enabled);
        return this;
    }

    public QosConfig setSiteID(String siteID) {
        put(Key.siteID, siteID);
        // The check runs after the put, so an empty ID still lands in the map; the check only
        // logs.
        if (siteID == null || siteID.length() == 0) {
            QosLogger.e("siteID can not be null.");
        }
        return this;
    }

    public QosConfig setProductID(String productID) {
        put(Key.productID, productID);
        if (productID == null || productID.length() == 0) {
            QosLogger.e("productID can not be null.");
        }
        return this;
    }

    public QosConfig setServerUrl(String serverUrl) {
        put(Key.serverUrl, serverUrl);
        if (serverUrl == null || serverUrl.length() == 0) {
            QosLogger.e("serverUrl can not be null.");
        }
        return this;
    }

    public QosConfig setUpdateInterval(String interval) {
        put(Key.updateInterval, interval);
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
            // text, so a missing interval takes the second log branch. Either way the value stays
            // stored; for example "0" is kept and logs the first message.
            if (Integer.valueOf(interval) <= 0) {
                QosLogger.e("updateInterval <= 0,qos will be not started.");
            }
        } catch (NumberFormatException e) {
            QosLogger.e("updateInterval is not a number,qos will be not started.");
        }
        return this;
    }

    /**
     * A plain setter that is not chainable, unlike the map setters.
     */
    public void setHttpEncodeFormat(String encodeFormat) {
        mHttpEncodeFormat = encodeFormat;
    }

    public String getHttpEncodeFormat() {
        return mHttpEncodeFormat;
    }

    public int getThreadMax() {
        return mThreadMax;
    }

    public void setThreadPriority(int priority) {
        mThreadPriority = priority;
    }

    public int getThreadPriority() {
        return mThreadPriority;
    }

    public Context getContext(){
        return mContext.get();
    }

    public QosConfig setAppType(String appType) {
        put(Key.appType, appType);
        return this;
    }


    public String getUserAgent(){
        return mUserAgent;
    }

    /**
     * Kept in a field, not in the map, so it is not one of the report keys.
     */
    public QosConfig setUserAgent(String ua){
        mUserAgent = ua;
        return this;
    }
    public static class QosConfigParser {

        private static final String NODE_SITEID = "siteID";
        private static final String NODE_PRODUCTID = "productID";
        private static final String NODE_SERVERURL = "serverUrl";
        private static final String NODE_UPDATEINTERVAL = "updateInterval";
        private static final String NODE_APPTYPE = "appType";

        /**
         * Returns null on any exception while opening or parsing, after the stream is closed in
         * finally. Tags that are missing leave their value null, and the setters then log those
         * values as errors.
         */
        public static QosConfig parser(Context context, String filePath) {
            XmlPullParser parser = Xml.newPullParser();

            String siteID = null;
            String productID = null;
            String serverUrl = null;
            String updateInterval = null;
            String appType = null;

            InputStream in = null;
            // filePath is resolved inside the app's assets; name matching further down is
            // case-sensitive.
            try {
                in = context.getAssets().open(filePath);
                parser.setInput(in, CONST.ENCODING_TYPE_UTF_8);
                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName().trim();
                            // Moves to the event right after the start tag, and only a TEXT event
                            // there gives the element its value. The loop's own next() then skips
                            // the event after that text, so a child tag is seen only when text
                            // such as whitespace sits between it and its parent's start tag.
                            int nextType = parser.next();

                            if (nextType == XmlPullParser.TEXT) {
                                String value = parser.getText().trim();

                                // Whitespace-only text, such as indentation, is ignored, and
                                // unknown tag names are skipped.
                                if (value != null && value.trim().length() > 0) {
                                    if (name.equals(NODE_SITEID)) {
                                        siteID = value;
                                    } else if (name.equals(NODE_PRODUCTID)) {
                                        productID = value;
                                    } else if (name.equals(NODE_SERVERURL)) {
                                        serverUrl = value;
                                    } else if (name.equals(NODE_UPDATEINTERVAL)) {
                                        updateInterval = value;
                                    } else if (name.equals(NODE_APPTYPE)) {
                                        appType = value;
                                    }
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Built after the stream is closed; any of the five values may be null here.
            return new QosConfig(context)
                    .setSiteID(siteID)
                    .setProductID(productID)
                    .setServerUrl(serverUrl)
                    .setUpdateInterval(updateInterval)
                    .setAppType(appType);
        }
    }
}
