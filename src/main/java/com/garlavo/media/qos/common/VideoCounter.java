/*
 * Tracks per-playback statistics. Player and activity events feed them in through onEvent, and the
 * reporting side reads them. Startup time runs from OPEN to PREPARED, except after a bitrate
 * switch or a resume that failed after a pause, which videoRestore marks. Most getters read and
 * reset: the error flag, bitrate status and buffer list clear on read, and the drop-frame and
 * bytes getters return the change since the previous call. RELEASE resets only the delta baselines
 * and the error flag; clear also resets startup timing, buffers and the message ID.
 */
package com.garlavo.media.qos.common;

import com.garlavo.media.qos.bean.CONST.BITRATE;
import com.garlavo.media.qos.bean.CONST.STATUS;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoCounter {

    /** 播放时间的最大阈值 */
    private final long MAX_STARTUP_TIME = 300000;

    /**
     * Buffering durations gathered from BUFFERING_STOP until getBufferList drains them.
     */
    private final ArrayList<Long> mBufferList;

    /**
     * Message ID counter; starts at 0 and is reset by clear and resetMsgID.
     */
    private final AtomicInteger mAtomicInteger;

    /**
     * Set by the constructor and flipped by each FULLSCREEN event; nothing resets it.
     */
    private boolean fullscreen;

    /**
     * True when the next OPEN and PREPARED belong to a switch or a failed resume, so no startup
     * time is taken; every PREPARED clears it.
     */
    private boolean videoRestore;

    private BITRATE mBrStatus;

    private boolean errorMessage;

    /**
     * Delta baselines zeroed by alwaysClear, so the first delta after a reset equals the full
     * total.
     */
    private long bytesLoaded;

    private int dropFrame;

    private long startupTime;

    /**
     * Open timestamp in milliseconds; 0 means no measurement is pending.
     */
    private long openVideoPosition;

    private final int ACTIVITY_CREATE = 0;
    private final int ACTIVITY_RESUME = 1;
    private final int ACTIVITY_RAUSE = 2;
    private final int ACTIVITY_DESTORY = 3;

    /**
     * Last lifecycle state; only the pause state is read, in toggleVideoResumeFailed.
     */
    private int activityState;

    public VideoCounter(boolean fullscreen) {
        this.fullscreen = fullscreen;
        errorMessage = false;
        mBrStatus = BITRATE.UNKNOWN;
        activityState = ACTIVITY_CREATE;
        mAtomicInteger = new AtomicInteger();
        mBufferList = new ArrayList<>();
    }

    public void onEvent(STATUS status, int... params) {
        switch (status) {
            case OPEN: // 开始打开视频
                onEventVideoOpen();
                break;
            case PREPARED: // 视频信息解析完成
                onEventVideoPreapred();
                break;
            case BANDWIDTH_MANUAL:// 切码率
            case BANDWIDTH_AUTO:
                // Sets the flag, so the OPEN after the switch takes no timestamp.
                setVideoRestoreState(true);
                onEventBandwidthManual(status);
                break;
            case FULLSCREEN: // 全屏切换
                onEventFullscreen();
                break;
            case BUFFERING_STOP: //结束缓存
                // Only the stop event is handled; params[0] is the duration, and an event with no
                // params adds nothing.
                onEventBuffering(false, params);
                break;
            case ERROR:  //出错
                errorMessage = true;
                break;
            case RELEASE:  //退出清理
                alwaysClear();
                break;
            case ACTIVITY_RESUME:
                activityState = ACTIVITY_RESUME;
                break;
            case ACTIVITY_DESTROY:
                activityState = ACTIVITY_DESTORY;
                break;
            case ACTIVITY_PAUSE:
                activityState = ACTIVITY_RAUSE;
                break;
            case VIDEO_RESUME_FAILED:
                toggleVideoResumeFailed();
                break;

            default:
                break;
        }
    }

    /**
     * 始终清理 Counter
     */
    public void clear() {
        // Resets the delta baselines and error flag, then startup timing, buffers and message ID;
        // fullscreen, the restore flag, bitrate status and activity state keep their values.
        alwaysClear();
        openVideoPosition = 0;
        startupTime = 0;
        mBufferList.clear();
        mAtomicInteger.set(0);
    }

    /**
     * 重置Id
     */
    public void resetMsgID() {
        mAtomicInteger.set(0);
    }

    /**
     * 是否是全屏
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isVideoRestored() {
        return videoRestore;
    }

    /**
     * Reports each ERROR once, since reading clears the flag.
     */
    public boolean hasErrorMessage() {
        boolean error = errorMessage;
        errorMessage = false;
        return error;
    }

    /**
     * 获取丢帧数(detal)
     *
     * @param dropFrameCount（总丢帧数）
     * @return detal丢帧数
     */
    public String getDropFrame(int dropFrameCount) {
        // Example: a stored total of 3 and a new total of 10 give "7", and 10 is stored; a new
        // total below the stored one gives a negative delta.
        int detal = dropFrameCount - dropFrame;
        dropFrame = dropFrameCount;
        return String.valueOf(detal);
    }

    /**
     * 获取自增的msgID
     */
    public String getAndIncrement() {
        // Returns the value before the increment, so the first ID is "0".
        return String.valueOf(mAtomicInteger.getAndIncrement());
    }

    /**
     * 获取切码率的状态
     */
    public BITRATE getBitrateStatus() {
        // Returns the switch mode once, then UNKNOWN until the next bandwidth event.
        BITRATE tempBt = mBrStatus;
        mBrStatus = BITRATE.UNKNOWN;
        return tempBt;
    }

    /**
     * 获取卡顿时长的集合
     */
    public ArrayList<Long> getBufferList() {
        // Hands out a copy and empties the list, so each duration is returned only once.
        ArrayList<Long> tempList = new ArrayList<>();
        tempList.addAll(mBufferList);
        mBufferList.clear();
        return tempList;
    }

    public long getStartupTime() {
        return startupTime;
    }

    /**
     * Same delta scheme as getDropFrame: 1000 bytes after 400 gives 600.
     */
    public long getBytesLoadedDelta(long bytes) {
        long delta = bytes - bytesLoaded;
        bytesLoaded = bytes;
        return delta;
    }

    // ######基于切流包和切URL逻辑，始终清理Counter ########


    private void alwaysClear() {
        dropFrame = 0;
        bytesLoaded = 0;
        errorMessage = false;
    }

    private void toggleVideoResumeFailed() {
        // Only a failure after a pause counts as a restore; in any other state this clears the
        // flag.
        videoRestore = activityState == ACTIVITY_RAUSE;
    }

    //**切码率**
    private void setVideoRestoreState(boolean bool) {
        videoRestore = bool;
    }

    // ####卡顿Counter#######
    private void onEventBuffering(boolean isStart, int... params) {
        // isStart = true 为开始计数，下面内容为结束的数据事件
        if (isStart) {
            return;
        }

        if (params != null && params.length > 0) {
            // 返回的时候只要时间
            mBufferList.add((long) params[0]);
        }
    }

    // ########STARTUP Conunter ###############

    private void onEventVideoOpen() {
        if (!videoRestore) {
            // During a restore no timestamp is taken, so the following PREPARED measures nothing.
            openVideoPosition = System.currentTimeMillis();
        }
    }

    /**
     * Clears videoRestore at the end in every case, so a switch or failed resume suppresses timing
     * for one OPEN and PREPARED pair only.
     */
    private void onEventVideoPreapred() {
        // 如果不是切流包/切URL
        if (!videoRestore && openVideoPosition > 0) {
            // The openVideoPosition > 0 test stops a PREPARED with no prior OPEN, or a second
            // PREPARED, from measuring. Example: open at 1000 ms and prepared at 4500 ms gives
            // 3500; a gap of 400000 ms is capped at 300000.
            startupTime = System.currentTimeMillis() - openVideoPosition;
            if (startupTime > MAX_STARTUP_TIME) {
                startupTime = MAX_STARTUP_TIME;
            }
            openVideoPosition = 0;
        }

        // 置为默认状态
        videoRestore = false;
    }

    // ########### Fullscreen Counter ########

    private void onEventFullscreen() {
        fullscreen = !fullscreen;
    }

    // ########### BandWith Counter ########

    private void onEventBandwidthManual(STATUS status) {
        // Any status other than BANDWIDTH_AUTO maps to MANUAL; only the two bandwidth events reach
        // this method.
        mBrStatus = status == STATUS.BANDWIDTH_AUTO ? BITRATE.AUTO : BITRATE.MANUAL;
    }
}
