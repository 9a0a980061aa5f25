/*
 * Holds the values a QoS tracker reports for one video view, as mutable fields with accessors.
 * initilize should run first, because until then the client id, network type and view id are empty
 * strings. The server URL, message id, site and product ids, update interval and program id have
 * getters but no setters here, so they keep their initial values. The buffer list is handed out by
 * reference, so callers add buffering entries to it directly.
 */
package com.garlavo.media.controller.qos;

import android.content.Context;

import com.garlavo.media.qos.bean.CONST;
import com.garlavo.media.qos.common.QosHelpUtil;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The values one QosTracker reports for one video.
 */
@Deprecated
public class QosParams {

    /**
     * Starting value of the update interval; nothing in this class changes it, so
     * getUpdateInterval returns 60.
     */
    private static final int DEFAULT_UPDATE_INTERVAL = 60;

    private boolean mLog;
    /**
     * Most string fields start as "" rather than null, so a report read before the setters run
     * carries empty text; the game, team, user and program fields have no initial value and stay
     * null until set.
     */
    private String mCdnName = "";
    /**
     * Starts as the normal window mode from CONST until setWindowMode replaces it.
     */
    private String mWindowMode = CONST.WINDOWS_MODE_NORMAL;
    private int mStreamType;
    private String mStreamURL = "";
    private String mGameID;
    private String mGameDate;
    private String mHomeTeam;
    private String mAwayTeam;
    private String mStreamDescription = "";
    private String mUserID;
    private String mProgID;
    private int mBufferCount;
    /**
     * Final and created once, so one list lives as long as this object; setBufferCount is
     * separate, so the count and the list size are not kept in step.
     */
    private final ArrayList<Integer> mBufferList = new ArrayList<Integer>();
    private int mStartupTime;
    private long mBytesLoaded;
    private int mDropFrameCount;
    private int mUpdateInterval = DEFAULT_UPDATE_INTERVAL;
    private String mServerUrl = "";
    private int mMsgID;
    /**
     * The app type and event type are the names of enum constants (android_phone, HEARTBEAT) held
     * as strings.
     */
    private String mAppType = CONST.APPTYPE.android_phone.name();
    private String mClientID = "";
    private String mNetworkType = "";
    private String mSiteID = "";
    private String mProductID = "";
    private String mEventType = CONST.EVENTTYPE.HEARTBEAT.name();
    private String mViewID = "";

    /**
     * Reads the device's id and network and starts a new view.
     */
    public void initilize(Context context, boolean log) {
        mLog = log;
        // Each call reads the device id and network again, so a later initilize picks up a changed
        // network.
        mClientID = QosHelpUtil.getDeviceId(context);
        mNetworkType = QosHelpUtil.getNetworkType(context);
        // A new random UUID on every call, so each initilize starts a view with its own id.
        mViewID = UUID.randomUUID().toString();
    }

    public String getCdnName() {
        return mCdnName;
    }

    public void setCdnName(String cdnName) {
        mCdnName = cdnName;
    }

    public void setWindowMode(String windowMode) {
        mWindowMode = windowMode;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    public String getStreamURL() {
        return mStreamURL;
    }

    public void setStreamURL(String streamURL) {
        mStreamURL = streamURL;
    }

    public String getGameID() {
        return mGameID;
    }

    public void setGameID(String gameID) {
        mGameID = gameID;
    }

    public String getGameDate() {
        return mGameDate;
    }

    public void setGameDate(String gameDate) {
        mGameDate = gameDate;
    }

    public String getHomeTeam() {
        return mHomeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        mHomeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return mAwayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        mAwayTeam = awayTeam;
    }

    public String getStreamDescription() {
        return mStreamDescription;
    }

    public void setStreamDescription(String streamDescription) {
        mStreamDescription = streamDescription;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public String getProgID() {
        return mProgID;
    }

    public int getBufferCount() {
        return mBufferCount;
    }

    public void setBufferCount(int bufferCount) {
        mBufferCount = bufferCount;
    }

    /**
     * Returns the list itself, not a copy; additions made by callers show in every later read.
     */
    public ArrayList<Integer> getBufferList() {
        return mBufferList;
    }

    public int getStartupTime() {
        return mStartupTime;
    }

    public void setStartupTime(int startupTime) {
        mStartupTime = startupTime;
    }

    public long getBytesLoaded() {
        return mBytesLoaded;
    }

    public void setBytesLoaded(long bytesLoaded) {
        mBytesLoaded = bytesLoaded;
    }

    public int getDropFrameCount() {
        return mDropFrameCount;
    }

    public void setDropFrameCount(int dropFrameCount) {
        mDropFrameCount = dropFrameCount;
    }

    public int getUpdateInterval() {
        return mUpdateInterval;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public int getMsgID() {
        return mMsgID;
    }

    public String getAppType() {
        return mAppType;
    }

    public String getClientID() {
        return mClientID;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getSiteID() {
        return mSiteID;
    }

    public String getProductID() {
        return mProductID;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getViewID() {
        return mViewID;
    }
}
