package com.garlavo.media.qos;

import android.content.Context;

import com.garlavo.media.controller.widget.neu.INeuPlayer;
import com.garlavo.media.qos.bean.QosConfig;
import com.garlavo.media.qos.bean.QosInfo;
import com.garlavo.media.qos.common.QosHelpUtil;
import com.garlavo.media.qos.common.QosLogger;

import java.net.URI;
import java.util.HashMap;

/**
 * @note: QosFactory is a proxy of {@link com.garlavo.media.qos.NLQosTracker}.
 * {@link #create()} can get a {@link com.garlavo.media.qos.NLQosTracker},
 * {@link NLQosFactory} will not manage the NLQosTracker, you need handle NLQosTracker's
 * life cycle by yourself.
 * <p>
 * NLQosTracker is for single video instance.
 * </p>
 * @note: this version only record the {@link INeuPlayer} info,
 * you need extra impl {@link INeuPlayer} provide methods.
 */
@Deprecated
public class NLQosFactory {
    private static NLQosFactory sQosFactory;

    /**
     * Next tracker ID; create() hands out 100, 101, 102 and so on, one per call.
     */
    private static int sTrackerID = 100;

    private final QosInfo mQosInfo;
    public final QosConfig mConfig;

    private boolean mFullscreen;
    private INeuPlayer mNeuPlayerProvider;

    /**
     * @note Initialize with config fileName which is parsed by
     * QosConfig.QosConfigParser.
     */
    public static void initialize(Context context, String fileName) {
        initialize(QosConfig.QosConfigParser.parser(context, fileName));
    }

    /**
     * @note This method must be called first.
     */
    public static void initialize(QosConfig config) {
        if (config == null) {
            QosLogger.e("QosConfig can not be null.");
            return;
        }
        // Only the first call takes effect; a later call with another config is ignored, so the
        // first config holds for the whole process.
        if (sQosFactory == null) sQosFactory = new NLQosFactory(config);
    }

    /**
     * @note Set Qos log debug mode,you can get log in logCat.
     */
    public static void setDebugMode(boolean isDebug) {
        QosLogger.setDebugMode(isDebug);
    }

    private NLQosFactory(QosConfig config) {
        mConfig = config;
        mQosInfo = new QosInfo();
    }

    /**
     * @note You must initialize first.
     * @return use this instance for create {@link NLQosTracker}.
     */
    public static NLQosFactory getInstance() {
        // Returns null, after logging, until initialize has run. Trackers call this while they are
        // built and while they send, so initialize must come first.
        if (sQosFactory == null)
            QosLogger.e("you must call initialize(Context context)" +
                    "/initialize(Context context,QosConfig config) first");
        return sQosFactory;
    }

    /**
     * @return NLQosTracker for single video.
     */
    public NLQosTracker create() {
        // Called before the maps are copied so that what it sets on the info is part of this
        // tracker's map.
        mQosInfo.setViewID();

        HashMap<String, String> maps = new HashMap<String, String>();
        // Info values are put after config values, so an info key replaces a config key of the
        // same name. The tracker gets its own copy, so setters called after create() don't reach
        // an existing tracker.
        maps.putAll(mConfig.getMaps());
        maps.putAll(mQosInfo.getMaps());
        // Stored as "true" or "false"; the tracker reads it with Boolean.valueOf and later
        // rewrites it as fullscreen or normal in heartbeats.
        maps.put("windowMode", String.valueOf(mFullscreen));
        NLQosTracker tracker = new NLQosTracker(sTrackerID++, mNeuPlayerProvider, maps);
        tracker.setUserAgent(mConfig.getUserAgent());
        return tracker;
    }

    /**
     * @note When you need begin from new NLQosFactory(create new video),
     * you must call this first. It can guarantee the video is a new instance.
     */
    public void clearInfo() {
        // Without this, values from the previous video stay in the info and are copied into the
        // next tracker.
        mQosInfo.clear();
    }

    /**
     * @param player your INeuPlayer
     */
    public NLQosFactory setNeuPlayer(INeuPlayer player) {
        this.mNeuPlayerProvider = player;
        return this;
    }

    /**
     * @param userID user id, it is encrypted before it is stored.
     */
    public NLQosFactory setUserID(String userID) {
        String id = QosHelpUtil.encryptUserID(userID);
        // A null or empty encrypted result keeps the user ID that was set before.
        if (id != null && id.length() > 0) mQosInfo.setUserID(id);
        return this;
    }

    /**
     * @param streamURL stream url, its host is also used as the cdn name.
     */
    public NLQosFactory setStreamURL(String streamURL) {
        if (streamURL != null) {
            // The URL is stored even when it can't be parsed below.
            mQosInfo.setStreamURL(streamURL);
            try {
                URI uri = new URI(streamURL);
                // A URL with no host, or with bad syntax, throws here; the error is only printed
                // and the cdn name keeps its earlier value.
                setCdnName(uri.getHost().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * @param isLiveGame true for live (stream type 0), false for vod (stream type 1).
     */
    public NLQosFactory setStreamType(boolean isLiveGame) {
        // The tracker treats stream type 0 as live and reports streamLength -1 for it.
        final int type = (isLiveGame) ? 0 : 1;
        mQosInfo.setStreamType(type);
        return this;
    }

    public NLQosFactory setStreamType(int videoType) {
        mQosInfo.setStreamType(videoType);
        return this;
    }

    /**
     * @param streamDescription stream description
     */
    public NLQosFactory setStreamDescription(String streamDescription) {
        mQosInfo.setStreamDescription(streamDescription);
        return this;
    }

    /**
     * @param cdnName cdn name. If you do not set the cdn name,
     * we will auto get it by {@link #setStreamURL(String)}
     */
    @Deprecated
    public NLQosFactory setCdnName(String cdnName) {
        mQosInfo.setCdnName(cdnName);
        return this;
    }

    /**
     * @param isFullscreen whether the video status is fullscreen
     */
    public NLQosFactory setFullscreen(boolean isFullscreen) {
        this.mFullscreen = isFullscreen;
        return this;
    }

    /**
     * @param gameID live channel or other channel ID
     */
    public NLQosFactory setGameID(String gameID) {
        // Null keeps the earlier value, as in the setters below; stream description, cdn name and
        // product ID are passed on without a null check.
        if (gameID != null) mQosInfo.setGameID(gameID);
        return this;
    }

    /**
     * @param homeTeam home team
     */
    public NLQosFactory setHomeTeam(String homeTeam) {
        if (homeTeam != null) mQosInfo.setHomeTeam(homeTeam);
        return this;
    }

    /**
     * @param awayTeam away team
     */
    public NLQosFactory setAwayTeam(String awayTeam) {
        if (awayTeam != null) mQosInfo.setAwayTeam(awayTeam);
        return this;
    }

    /**
     * @param gameDate game date
     */
    public NLQosFactory setGameDate(String gameDate) {
        if (gameDate != null) mQosInfo.setGameDate(gameDate);
        return this;
    }

    /**
     * @param progID program ID
     */
    public NLQosFactory setProgID(String progID) {
        if (progID != null) mQosInfo.setProgID(progID);
        return this;
    }

    /**
     * @param progType program type
     */
    public NLQosFactory setProgType(String progType) {
        if (progType != null) mQosInfo.setProgType(progType);
        return this;
    }

    public NLQosFactory setProductID(String productID) {
        mQosInfo.setProductID(productID);
        return this;
    }
}
