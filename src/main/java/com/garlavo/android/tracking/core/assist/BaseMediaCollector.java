/*
 * Tracks one media playback session at a time and turns its lifecycle callbacks into flat report
 * maps. mediaOpened clears earlier session state, assigns a fresh random view ID and stores the
 * params and player provider. The other media* methods move the single mPlayerStatus field and
 * record timing, buffering and error data. collect() builds common params from the player, the
 * accumulated timers and the global, media and extra params, then tags the map with an action for
 * the current status. getCNDBytes() reports per-CDN byte totals and the change since its previous
 * call. mediaReset snapshots both outputs, and the next collect and getCNDBytes each return that
 * snapshot once instead of fresh values.
 */
package com.garlavo.android.tracking.core.assist;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.bean.Epg;
import com.garlavo.android.tracking.core.bean.EpgHelper;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;
import com.garlavo.media.control.MultiCDNBytes;
import com.garlavo.media.control.util.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects media playback data for tracking.
 */
public class BaseMediaCollector {
    private static final String TAG = "MediaCollector";

    /**
     * Divisor that turns uptime and position milliseconds into whole seconds, truncating, so 1,999
     * ms becomes 1.
     */
    private static final long MILL_SEC = 1000;

    /**
     * The max startupTime and its unit is millisecond.
     */
    private static final int STARTUP_TIME_MAX = 5 * 60 * 1000;

    private static final int BITRATE_KBPS = 1000;

    /**
     * mPlayerStatus holds one of these codes, and collect switches on it to choose _mediaAction.
     * UNKNOWN is the constructor value, and collect answers it with an error map.
     */
    private static final int MEDIA_STATUS_UNKNOWN = 0;

    private static final int MEDIA_STATUS_OPEN = 1;

    private static final int MEDIA_STATUS_PLAYING = 2;

    private static final int MEDIA_STATUS_PAUSED = 3;

    private static final int MEDIA_STATUS_COMPLETE = 4;

    private static final int MEDIA_STATUS_ERROR = 5;

    private static final int MEDIA_STATUS_RESET = 6;

    private static final int MEDIA_STATUS_RELEASE = 7;


    /**
     * cnd bytes data when mediaReset
     */
    private HashMap<String, String> mResetBytesData;

    /**
     * media data when mediaReset
     */
    private HashMap<String, Object> mResetMapData;

    /**
     * NLTracking parameters from {@link #updateParams(NLTrackingBasicParams)}
     */
    private NLTrackingBasicParams mExtrasParams;

    /**
     * media track parameters from {@link #mediaOpened(NLTrackingMediaParams, NLPlayerInfoProvider)}
     */
    private NLTrackingMediaParams mMediaParams;

    /**
     * Player model to gain media data
     */
    private NLPlayerInfoProvider mMediaPlayer;

    /**
     * Random UUID replaced on each mediaOpened and sent as _viewID, so every report from one
     * session carries the same value.
     */
    private String mViewID;

    /**
     * Startup time in ms as passed to mediaPrepared; it is only clamped when it is read back.
     */
    private long mStartupTime;

    /**
     * Stream length in seconds, or -1 for live. It is set only when mediaPrepared recaptures its
     * prepare data.
     */
    private int mDuration;

    /**
     * Player drop-frame counter at the last report, so each report carries only the frames dropped
     * since then.
     */
    private int mLastDropCount;

    private int mPlayerStatus;

    /**
     * Two entries, code then message, already defaulted by mediaError.
     */
    private String[] mLastError;

    /**
     * Uptime at which the current pause began, 0 when no pause is open. mPausedDuration sums the
     * closed pauses in ms, and watched time subtracts both.
     */
    private long mPausedTimeStamp;
    private long mPausedDuration;

    /**
     * Raw multi-CDN string from the previous fresh getCNDBytes call, used as the baseline for
     * bytesLoadedDelta.
     */
    private String mMultiCDNBytes;

    /**
     * Buffering durations in ms since the last report that included them.
     */
    private List<Long> mBufferList;

    /**
     * Uptime of the first prepare in the session, and the base for watched time and live play
     * time. 0 means not prepared yet.
     */
    private long mPrepareMediaTimestamp;

    /**
     * stream type from {@link #mediaPrepared(int, String, long)}
     */
    private String mStreamType;

    /**
     * Codec info captured at prepare time, or "UNKNOWN".
     */
    private String mPlayerInfo;

    // Helper class
    private EpgHelper mEpgHelper;

    // Instance of Context.
    private Context mAppContext;

    /**
     * Only the application context is kept; fillMediaParams uses it to look up the network type.
     */
    public BaseMediaCollector(final Context context) {
        mAppContext = context.getApplicationContext();
        mPlayerStatus = MEDIA_STATUS_UNKNOWN;
        mBufferList = new ArrayList<>();
    }

    public void updateParams(final NLTrackingBasicParams newParams) {
        mExtrasParams = newParams;
    }

    /**
     * clear() runs first, so pending reset snapshots, timers and the CDN baseline of the previous
     * session never leak into this one. mExtrasParams is not touched and carries over.
     */
    public void mediaOpened(final NLTrackingMediaParams mediaParams, final NLPlayerInfoProvider mediaPlayer) {
        clear();

        mMediaParams = mediaParams;
        mMediaPlayer = mediaPlayer;
        mPlayerStatus = MEDIA_STATUS_OPEN;
        mViewID = generateViewID();

        mEpgHelper = new EpgHelper();
        NLTrackerLog.i(TAG, "mediaOpen [" + SystemClock.uptimeMillis() + "]");
    }

    /**
     * The reset check must read mPlayerStatus before it is overwritten. After mediaReset the
     * original prepare timestamp, duration and player info are kept, so watched time keeps
     * counting from the first prepare. Startup time and media status are replaced on every call.
     * mediaOpened must have run first, because mMediaParams is written.
     */
    public void mediaPrepared(final int startupTime, final String streamType, final long duration) {
        final boolean reset = mPlayerStatus == MEDIA_STATUS_RESET;
        mPlayerStatus = MEDIA_STATUS_PLAYING;
        mStreamType = streamType;
        // Must follow the mStreamType assignment, since isLiveStream reads it: a stream type of
        // "0" means live here.
        final boolean isLive = isLiveStream();

        // Determine whether it is necessary to collect streamType and mPrepareMediaTimestamp.
        if (!reset || mPrepareMediaTimestamp == 0) {
            mPrepareMediaTimestamp = SystemClock.uptimeMillis();
            mDuration = getDuration(duration, isLive);
            mPlayerInfo = getPlayerInfo();
            NLTrackerLog.i(TAG, "mediaPrepared [" + mPrepareMediaTimestamp + "]");
        }

        mStartupTime = startupTime;
        String mediaStatus = isLive ? "LIVE" : "VOD";
        mMediaParams.setMediaStatus(mediaStatus);
        NLTrackerLog.i(TAG, "mediaStartupTime [" + startupTime + "ms]");
        NLTrackerLog.i(TAG, "mediaType [" + mediaStatus + "]");
    }


    /**
     * Acts only from PAUSED. A missing pause start is treated as a zero-length pause. Example:
     * paused at 10,000 and resumed at 13,500 adds 3,500 ms to mPausedDuration.
     */
    public void mediaResume() {
        if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            mPlayerStatus = MEDIA_STATUS_PLAYING;

            if (mPausedTimeStamp == 0) {
                mPausedTimeStamp = SystemClock.uptimeMillis();
            }
            mPausedDuration += SystemClock.uptimeMillis() - mPausedTimeStamp;
            mPausedTimeStamp = 0;
            NLTrackerLog.i(TAG, "mediaResume [" + SystemClock.uptimeMillis() + "]" + " [" + (mPausedDuration / MILL_SEC) + "s]");
        }
    }

    public void mediaPaused() {
        // alreadyPaused keeps the first pause start when pause is reported twice, so the open
        // pause is not shortened. The timestamp is still recorded when the status was not PLAYING.
        final boolean alreadyPaused = mPlayerStatus == MEDIA_STATUS_PAUSED && mPausedTimeStamp != 0;
        if (mPlayerStatus == MEDIA_STATUS_PLAYING) {
            mPlayerStatus = MEDIA_STATUS_PAUSED;
        }
        // it should be called after setting mPlayerStatus
        // otherwise, it is obtained by getWatchedTime() maybe incorrect
        if (!alreadyPaused) {
            mPausedTimeStamp = SystemClock.uptimeMillis();
        }
        NLTrackerLog.i(TAG, "mediaPaused [" + mPausedTimeStamp + "]");
    }

    public void mediaComplete() {
        mPlayerStatus = MEDIA_STATUS_COMPLETE;
        NLTrackerLog.i(TAG, "mediaComplete");
    }

    /**
     * An empty code becomes "-1" and an empty message becomes "UNKNOWN", so collect always has
     * both entries.
     */
    public void mediaError(final String errorCode, final String errorMsg) {
        mPlayerStatus = MEDIA_STATUS_ERROR;
        mLastError = new String[]{
                TextUtils.isEmpty(errorCode) ? "-1" : errorCode,
                TextUtils.isEmpty(errorMsg) ? "UNKNOWN" : errorMsg
        };
        NLTrackerLog.i(TAG, "mediaError");
    }

    /**
     * The status is set to RESET before collect, so the snapshot gets no _mediaAction. Taking the
     * snapshot also consumes the buffer list and advances the drop-frame baseline. Clearing
     * mMultiCDNBytes afterwards makes the next fresh byte reading report its full totals as delta.
     */
    public void mediaReset() {
        mPlayerStatus = MEDIA_STATUS_RESET;
        NLTrackerLog.i(TAG, "mediaReset");

        mResetMapData = collect();
        mResetBytesData = getCNDBytes();
        mMultiCDNBytes = null;
    }


    public void mediaRelease() {
        mPlayerStatus = MEDIA_STATUS_RELEASE;
        NLTrackerLog.i(TAG, "mediaRelease");
    }

    /**
     * Each duration is kept until the next report that includes buffer data.
     */
    public void mediaBuffer(long duration) {
        mBufferList.add(duration);
        NLTrackerLog.i(TAG, "media buffering [" + duration + "ms]");
    }

    /**
     * @return the media data for the current player status, or an error map if no media is open.
     */
    public HashMap<String, Object> collect() {
        HashMap<String, Object> returnData;

        // With no opened player, the result is only errorCode EVENTUNDEFINED plus errorMsg
        // "playerStatus:" and the status code, for example "playerStatus:0".
        if (mPlayerStatus != MEDIA_STATUS_UNKNOWN && mMediaPlayer != null) {

            HashMap<String, Object> resetData = mResetMapData; // local copy
            HashMap<String, Object> mapData;

            // A reset snapshot is handed out once: it is copied and the field cleared, and the
            // status action is added on top. Example: reset then prepare gives the snapshot plus
            // _mediaAction START.
            if (resetData != null) {
                // It must be called before other operation.
                mapData = new HashMap<>(resetData);
                mResetMapData = null;
            } else {
                mapData = makeCommonParams();
            }

            switch (mPlayerStatus) {
                // OPEN and RESET add no action, so their maps hold only the common params.
                case MEDIA_STATUS_OPEN:
                    break;

                case MEDIA_STATUS_PLAYING:
                    mapData.put("_mediaAction", "START");
                    break;

                case MEDIA_STATUS_PAUSED:
                    mapData.put("_mediaAction", "PAUSE");
                    break;

                case MEDIA_STATUS_COMPLETE:
                    mapData.put("_mediaAction", "COMPLETE");
                    break;

                // Fields parsed from the message come first, and a JSON "code" wins. The stored
                // code is used only when the message gave none.
                case MEDIA_STATUS_ERROR: {
                    mapData.put("_mediaAction", "ERROR");
                    if (mLastError != null) {
                        Map<String, Object> errorMap = parseErrorMsg(mLastError[1]);
                        mapData.putAll(errorMap);
                        if (!mapData.containsKey("errorCode")) {
                            mapData.put("errorCode", mLastError[0]);
                        }
                    }
                }
                break;

                case MEDIA_STATUS_RESET:
                    break;

                case MEDIA_STATUS_RELEASE:
                    mapData.put("_mediaAction", "QUIT");
                    break;

                default:
                    NLTrackerLog.e(TAG, "MediaPlay status is error!");
                    break;
            }

            returnData = mapData;
        } else {
            returnData = new HashMap<>();
            returnData.put("errorCode", "EVENTUNDEFINED");
            returnData.put("errorMsg", "playerStatus:" + mPlayerStatus);
        }

        return returnData;
    }

    /**
     * @return true If the player is in playing or pause status.
     */
    public boolean isInPlaying() {
        switch (mPlayerStatus) {
            case MEDIA_STATUS_PLAYING:
            case MEDIA_STATUS_PAUSED:
                return true;

            default:
                return false;
        }
    }

    /**
     * @return {@link BaseMediaCollector#getStartupTime(long)}
     */
    public long getStartupTime() {
        // Clamped to the 0 to 5 minute range, with out-of-range values logged.
        return getStartupTime(mStartupTime);
    }

    /**
     * @return true if the mediaStatus is LIVE
     */
    public boolean isLiveStream() {
        // A non-empty stream type decides on its own and is live only when it equals "0". Without
        // one, the "_mediaStatus" value in mMediaParams must be "LIVE", which requires mediaOpened
        // to have run.
        return !TextUtils.isEmpty(mStreamType) ? TextUtils.equals(mStreamType, "0") :
                TextUtils.equals(mMediaParams.getString("_mediaStatus"), "LIVE");
    }

    /**
     * To collect cdnName, bytesLoaded and bytesLoadedDelta based on MultiCDNBytesString
     */
    public HashMap<String, String> getCNDBytes() {
        // Needs an opened player unless a reset snapshot is pending. Example: the previous string
        // had a CDN at 100 bytes and it now has 250, giving bytesLoaded 250 and bytesLoadedDelta
        // 150.
        HashMap<String, String> currentBytesData;

        HashMap<String, String> resetBytesData = mResetBytesData; // local copy
        if (resetBytesData != null) {
            // It must be called before other operation.
            currentBytesData = new HashMap<>(resetBytesData);
            mResetBytesData = null;
        } else {
            final HashMap<String, String> bytesData = new HashMap<>();
            final String multiCDNBytesString = mMediaPlayer.getMultiCDNBytesString();

            if (!TextUtils.isEmpty(multiCDNBytesString)) {
                parseCDNBytes(bytesData, multiCDNBytesString, mMultiCDNBytes);
            }

            // The baseline is replaced even when the new string is empty, so after an empty
            // reading the next deltas count from zero.
            mMultiCDNBytes = multiCDNBytesString;
            currentBytesData = bytesData;
        }
        return currentBytesData;
    }

    private HashMap<String, Object> makeCommonParams() {
        final String windowMode = mMediaPlayer.getWindowMode();
        final int bitrateMode = getBitrate(mMediaPlayer);
        // Example: baseline 10, player 25 reports 15 and the baseline becomes 25. If the player
        // then reports 5, -20 is sent and the baseline drops to 0.
        final int fpsTemp = mMediaPlayer.getDropFrameCount() - mLastDropCount;
        mLastDropCount = fpsTemp + mLastDropCount;
        if (fpsTemp < 0) {
            mLastDropCount = 0;
        }
        final int dropFrame = fpsTemp;

        // Before prepare the current time is used, so live play time reads 0.
        final long openMediaTimestamp = mPrepareMediaTimestamp != 0 ?
                mPrepareMediaTimestamp :
                SystemClock.uptimeMillis();
        final int playTime = getCurrentPosition(mMediaPlayer.getCurrentPosition(), isLiveStream(), openMediaTimestamp);

        // params map
        final HashMap<String, Object> mapData = new HashMap<>();
        mapData.put("_viewID", mViewID);
        // Keys set here can still be overwritten by fillMediaParams, which runs last.
        mapData.put("_startupTime", String.valueOf(getStartupTime(mStartupTime)));
        mapData.put("_playTime", String.valueOf(playTime));
        mapData.put("_streamLength", String.valueOf(mDuration));
        mapData.put("_bitrate", String.valueOf(bitrateMode));
        mapData.put("_dropFrameCount", String.valueOf(dropFrame));
        mapData.put("streamType", mStreamType);
        // When a stream type is present it overrides any caller-given _mediaStatus.
        final String mediaStatus = formatMediaStatus(mStreamType, mMediaParams.getString("_mediaStatus"));
        mapData.put("_mediaStatus", mediaStatus);
        mapData.put("_windowMode", windowMode);
        mapData.put("_switchMethod", mMediaPlayer.getBitrateMode());
        mapData.put("player", mPlayerInfo);
        mapData.put("playerVersion", "17.10.13");
        mapData.put("_bandwidth", String.valueOf(mMediaPlayer.getBandwidth()));

        // The list is cleared only when its data went into this map, so each duration appears in
        // exactly one report.
        final String bufferTime = getBufferTime(mBufferList);
        if (!TextUtils.isEmpty(bufferTime)) {
            mapData.put("_bufferTime", bufferTime);
            mBufferList.clear();
        }
        mapData.put("_watchedTime", getWatchedTime());

        // From MediaParams and NLTracking.getInstance().getGlobalParams().
        fillMediaParams(mapData);

        return mapData;
    }

    /**
     * @param out the map which will be collect media params from
     *            {@link #mMediaParams} and
     *            {@link NLTracking#getGlobalParams()}.
     */
    private void fillMediaParams(HashMap<String, Object> out) {
        // Later putAll calls overwrite earlier keys: global params, then media params, then extra
        // params, then network type, user ID and EPG data. Common params put before this call lose
        // any key these sources share.
        out.putAll(NLTracking.getInstance().getGlobalParams().toMap());
        out.putAll(mMediaParams.toMap());
        if (mExtrasParams != null) {
            out.putAll(mExtrasParams.toMap());
        }

        /* add NetworkType */
        out.put("_networkType", NLTrackerUtil.getNetworkType(mAppContext));

        /* Encrypt User ID */
        encryptUserId(out);

        /* Helper: Get Epg info */
        final Epg epg = mEpgHelper.getEpg(out.get("epgList"));
        // EPG fields are added last and override any same-named keys.
        if (epg != null) {
            // append
            out.putAll(epg.toMap());
        }
    }

    /**
     * A string userId is replaced by its encrypted form, or removed when encryption yields
     * nothing. Non-string values are left as they are.
     */
    private void encryptUserId(HashMap<String, Object> out) {
        final Object userObj = out.get("userId");
        if (userObj != null && userObj instanceof String) {
            final String encryptedUserID = NLTrackerUtil.NLTrackerParamUtil.encryptUserId((String) userObj);

            if (!TextUtils.isEmpty(encryptedUserID)) {
                out.put("userId", encryptedUserID);
            } else {
                out.remove("userId");
            }
        }
    }

    /**
     * Seconds = (now - prepare - closed pauses - open pause) / 1000, truncated. Example: prepared
     * at 1,000, now 61,000, 5,000 ms of closed pauses, paused since 56,000: (60,000 - 5,000 -
     * 5,000) / 1000 = 50.
     */
    private long getWatchedTime() {
        final long openMediaTimestamp = mPrepareMediaTimestamp != 0 ?
                mPrepareMediaTimestamp :
                SystemClock.uptimeMillis();
        final long currentTimeStamp = SystemClock.uptimeMillis();

        long tempPauseTime = 0;
        if (mPlayerStatus == MEDIA_STATUS_PAUSED && mPausedTimeStamp > 0) {
            tempPauseTime = SystemClock.uptimeMillis() - mPausedTimeStamp;
        }

        return (currentTimeStamp - openMediaTimestamp - mPausedDuration - tempPauseTime) / 1000;
    }

    /**
     * View ID, duration, player info, last error, extra params and the EPG helper are not reset
     * here. The caller sets the status.
     */
    private void clear() {
        mMediaParams = null;
        mMediaPlayer = null;
        mStartupTime = 0;
        mPrepareMediaTimestamp = 0;
        mLastDropCount = 0;
        mPausedDuration = 0;
        mPausedTimeStamp = 0;
        mMultiCDNBytes = null;
        mStreamType = null;
        mBufferList.clear();
        mResetMapData = null;
        mResetBytesData = null;
    }

    /**
     * The three fields list the CDNs in the same order, joined by "|". The delta is new minus old
     * bytes for the same CDN name, and a CDN missing from the old string counts from 0.
     */
    private void parseCDNBytes(HashMap<String, String> cdnBytesMap, String newCDNBytesString, String oldCDNBytesString) {
        final MultiCDNBytes[] multiCDNBytes = MediaUtil.parseMultiCDNBytes(newCDNBytesString);
        final MultiCDNBytes[] oldMultiCDNBytes = MediaUtil.parseMultiCDNBytes(oldCDNBytesString);

        StringBuilder cdnNameStringBuilder = new StringBuilder();
        StringBuilder bytesStringBuilder = new StringBuilder();
        StringBuilder bytesDeltaStringBuilder = new StringBuilder();

        for (int i = 0; i < multiCDNBytes.length; i++) {
            MultiCDNBytes bytes = multiCDNBytes[i];
            long bytesLoadedDelta = bytes.bytesLoaded;
            long tempBytesLoadedDelta = findCDNBytes(oldMultiCDNBytes, bytes.cdnName);
            bytesLoadedDelta -= tempBytesLoadedDelta;

            cdnNameStringBuilder.append(bytes.cdnName);
            bytesStringBuilder.append(String.valueOf(bytes.bytesLoaded));
            bytesDeltaStringBuilder.append(String.valueOf(bytesLoadedDelta));

            if (i < multiCDNBytes.length - 1) {
                cdnNameStringBuilder.append("|");
                bytesStringBuilder.append("|");
                bytesDeltaStringBuilder.append("|");
            }
        }

        cdnBytesMap.put("cdnName", cdnNameStringBuilder.toString());
        cdnBytesMap.put("bytesLoaded", bytesStringBuilder.toString());
        cdnBytesMap.put("bytesLoadedDelta", bytesDeltaStringBuilder.toString());
    }

    /**
     * Returns the first match by name. A null list or no match gives 0.
     */
    private long findCDNBytes(MultiCDNBytes[] dataList, String cdnName) {
        if (dataList != null) {
            for (MultiCDNBytes d : dataList) {
                if (cdnName.equals(d.cdnName)) {
                    return d.bytesLoaded;
                }
            }
        }
        return 0;
    }

    /**
     * @param bufferList, mediaBuffer() will collect the each buffer time
     * @return String, buffer time string, between two reporting.
     */
    private String getBufferTime(List<Long> bufferList) {
        // null rather than an empty string, so the caller omits _bufferTime when nothing buffered.
        if (bufferList == null || bufferList.size() == 0) {
            return null;
        }

        // get bufferTime, format: _bufferTime:20000|2000|500|1000
        final int length = bufferList.size();
        final StringBuilder bufferTimeBuilder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            bufferTimeBuilder.append(bufferList.get(i));
            if (i < length - 1) {
                bufferTimeBuilder.append("|");
            }
        }
        return bufferTimeBuilder.toString();
    }

    /**
     * get playback current position, unit is second
     **/
    private int getCurrentPosition(long playerCurrentPosition, boolean isLive, long openMediaTimestamp) {
        // For live streams the player position is ignored and the time since prepare is used. For
        // VOD, 90,500 ms becomes 90.
        if (isLive) {
            long livePlayTime = SystemClock.uptimeMillis() - openMediaTimestamp;
            return (int) (livePlayTime / MILL_SEC);
        } else {
            return (int) (playerCurrentPosition / MILL_SEC);
        }
    }

    /**
     * Restrict startupTime range in [0,{@value #STARTUP_TIME_MAX}].
     *
     * @see #STARTUP_TIME_MAX
     */
    private long getStartupTime(long startupTime) {
        // Example: -5 becomes 0 and 400,000 becomes 300,000; both are logged.
        if (startupTime < 0 || startupTime > STARTUP_TIME_MAX) {
            NLTrackerLog.e(TAG, "getStartupTime [" + startupTime + "ms]");
        }
        return Math.min(Math.max(startupTime, 0), STARTUP_TIME_MAX);
    }

    /**
     * @param streamLength, the duration from mediaPrepared(), unit is millisecond
     * @return the duration value in second, or -1 for live streams
     **/
    private int getDuration(long streamLength, boolean isLive) {
        // Example: 125,900 ms becomes 125. Live streams report -1 whatever the length.
        return isLive ? -1 : (int) (streamLength / MILL_SEC);
    }

    /**
     * @return the current bitrate of the player
     **/
    private int getBitrate(NLPlayerInfoProvider mediaPlayer) {
        return mediaPlayer.getCurrentBitrate();
    }

    /**
     * @return the codecInfo, basic information about player
     **/
    private String getPlayerInfo() {
        // "UNKNOWN" when there is no player yet or it gives no codec map.
        if (mMediaPlayer != null) {
            Map<String, String> codecInfo = mMediaPlayer.getCodecInfo();
            if (codecInfo != null) {
                return codecInfo.toString();
            }
        }
        return "UNKNOWN";
    }

    /**
     * The mediaOpened event will trigger viewID producing
     *
     * @return a random viewID
     **/
    private String generateViewID() {
        return UUID.randomUUID().toString();
    }

    /**
     * @return mediaStatus which is required for reporting player event
     */
    private String formatMediaStatus(String streamType, String mediaStatus) {
        // Without a stream type, the caller's value passes through unchanged and may be null.
        return !TextUtils.isEmpty(streamType) ?
                // If streamType is not empty, use isLiveStream to calculate mediaStatus
                isLiveStream() ? "LIVE" : "VOD" :
                // we use mediaStatus set by user
                mediaStatus;
    }

    /**
     * A JSON object message has each known key copied only when non-empty, with "message" stored
     * under both errorMessage and nativeErrorMsg. Non-JSON text is reported raw under both keys.
     * Empty input gives an immutable empty map, which callers only read.
     */
    public static Map<String, Object> parseErrorMsg(final String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            return Collections.emptyMap();
        }
        final Map<String, Object> data = new HashMap<>();
        final JSONObject jsonObject = parseErrorMsgToJSON(errorMsg);
        if (jsonObject != null) {
            final String code = jsonObject.optString("code");
            final String message = jsonObject.optString("message");
            final String url = jsonObject.optString("url");
            final String httpCode = jsonObject.optString("httpCode");
            final boolean isUrlB64Encoded = jsonObject.optBoolean("isUrlB64Encoded", false);

            if (!TextUtils.isEmpty(code)) {
                data.put("errorCode", code);
            }
            if (!TextUtils.isEmpty(message)) {
                data.put("errorMessage", message);
                data.put("nativeErrorMsg", message);
            }
            if (!TextUtils.isEmpty(url)) {
                data.put("errorUrl", getErrorUrl(url, isUrlB64Encoded));
            }
            if (!TextUtils.isEmpty(httpCode)) {
                data.put("httpCode", httpCode);
            }
        } else {
            // not JSON: report the raw message
            data.put("errorMessage", errorMsg);
            data.put("nativeErrorMsg", errorMsg);
        }

        return data;
    }

    /**
     * Decodes only when flagged. If decoding throws, the original text is returned.
     */
    private static String getErrorUrl(final String url, final boolean isUrlB64Encoded) {
        String errorUrl = url;

        if (isUrlB64Encoded) {
            // decode Base64
            try {
                byte[] bUrl = Base64.decode(url, Base64.NO_WRAP);
                if (bUrl != null) {
                    errorUrl = new String(bUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return errorUrl;
    }

    /**
     * Returns null when the text is not a JSON object, which sends parseErrorMsg down its raw-text
     * path.
     */
    private static JSONObject parseErrorMsgToJSON(final String errorMsg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
