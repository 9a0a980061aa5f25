/*
 * Adapts player callbacks to the tracking collector. createTracker builds a NeuPlayerMediaTracker,
 * which takes a collector center from NLTracking and forwards each player event to it, while a
 * NeuPlayerInfoProvider answers the center's questions about position, window mode and bitrate.
 * Most forwarded events depend on mSessionStarted, which trackOpen sets and trackRelease clears,
 * so calls before an open or after a release are dropped. The outer object keeps the media params,
 * the current tracker and the pending ad params; ad start and complete go through the same
 * tracker, and destroyTracker ends any open session and clears all three.
 */
package com.garlavo.android.tracking.core.tracker;

import android.os.Bundle;

import com.garlavo.android.tracking.core.NLPlayerInfoProvider;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaAdParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.core.DataType;

import java.util.List;
import java.util.Map;

/**
 * General MediaAnalytics implementation based on {@link NeuPlayerMediaTracker}
 * and {@link NLCollectorCenter}.
 * User should initialize {@link NLTrackingMediaParams}
 * as analytics parameters for that.
 *
 *
 */
public class NLMediaAnalytics implements MediaAnalytics {

    /**
     * Divisor that turns the player's bitrate values into kbps by integer division, e.g. 2,500,000
     * becomes 2500 and 1,999 becomes 1.
     */
    private static final int BITRATE_KBPS = 1000;

    /**
     * Set by createTracker and cleared by destroyTracker; the public update and ad methods do
     * nothing while it is null.
     */
    private NeuPlayerMediaTracker mMediaTracker;
    private NLTrackingMediaParams mParams;
    /**
     * Ad params from the last trackAdStart, kept so trackAdComplete can report the same ad with
     * the COMPLETE action.
     */
    private NLTrackingMediaAdParams mMediaAdParams;

    public NLMediaAnalytics(NLTrackingMediaParams params) {
        mParams = params;
    }

    public void updateParams(NLTrackingBasicParams params) {
        if (mMediaTracker != null) {
            mMediaTracker.updateParams(params);
        }
    }

    /**
     * The params are stored only when a tracker exists, so an ad start before createTracker also
     * makes a later trackAdComplete do nothing.
     */
    public void trackAdStart(NLTrackingMediaAdParams params) {
        if (mMediaTracker != null) {
            mMediaTracker.trackMedia(params);
            mMediaAdParams = params;
        }
    }

    public void trackAdComplete() {
        if (mMediaTracker != null && mMediaAdParams != null) {
            // A copy is changed so the stored start params stay as they were; clearing them
            // afterwards makes a second complete call send nothing.
            NLTrackingMediaAdParams params = new NLTrackingMediaAdParams(mMediaAdParams);
            params.setMediaAction("COMPLETE");
            mMediaTracker.trackMedia(params);
            mMediaAdParams = null;
        }
    }

    @Override
    public MediaTracker createTracker(MediaControl player) {
        // Replaces any tracker held from an earlier call without destroying that one.
        mMediaTracker = new NeuPlayerMediaTracker(player);
        return mMediaTracker;
    }

    @Override
    public void destroyTracker(MediaTracker tracker) {
        // Acts on the stored tracker, not the argument; destroy() sends a session end first if a
        // session is open.
        if (mMediaTracker != null) {
            mMediaTracker.destroy();
        }
        // The params are dropped too, so a tracker created after this passes null params to the
        // center in trackOpen.
        mParams = null;
        mMediaTracker = null;
        mMediaAdParams = null;
    }

    /**
     * Per-player bridge from MediaTracker callbacks to an NLCollectorCenter; mSessionStarted
     * decides whether events are forwarded, and mBuffering pairs a buffer start with its buffer
     * complete.
     */
    private class NeuPlayerMediaTracker extends SimpleMediaTracker {

        private NLCollectorCenter mCenter;
        private NeuPlayerInfoProvider mPlayerInfoProvider;

        private boolean mSessionStarted = false;
        private boolean mBuffering = false;

        NeuPlayerMediaTracker(MediaControl player) {
            super(player);

            mSessionStarted = false;
            // The center comes from the global NLTracking instance and is cast, so
            // createMediaTracker must return an NLCollectorCenter here.
            mCenter = (NLCollectorCenter) NLTracking.getInstance().createMediaTracker();
            mPlayerInfoProvider = new NeuPlayerInfoProvider(mPlayer);

            if (NLMediaAnalytics.this.mParams != null) {
                // Records the player's current data source on the shared params before any session
                // starts.
                NLMediaAnalytics.this.mParams.setDataSource(mPlayer.getMediaRequest().getDataSource());
            }
        }

        void updateParams(NLTrackingBasicParams params) {
            if (mCenter != null) {
                mCenter.updateParams(params);
            }
        }

        void trackMedia(NLTrackingBasicParams params) {
            if (mCenter != null) {
                mCenter.trackMediaEvent(params);
            }
        }

        /**
         * Ends an open session before the center and provider are dropped; after this the
         * forwarding helpers skip their calls.
         */
        void destroy() {
            trackRelease(false);
            mCenter = null;
            mPlayerInfoProvider = null;
        }

        @Override
        public void trackOpen() {
            //Starts a new mediaplayer session
            mCenter.trackSessionStart(NLMediaAnalytics.this.mParams, mPlayerInfoProvider);
            // Later events are let through only after the session start has been sent, and the
            // buffering state restarts with each session.
            mSessionStarted = true;
            mBuffering = false;
        }

        @Override
        public void trackPrepared(long delay) {
            if (mSessionStarted) {
                // The delay is narrowed to int, and the second argument is "0" for a live stream
                // and "1" otherwise.
                mCenter.trackPrepared((int) delay,
                        mPlayer.isLive() ? "0" : "1",
                        mPlayer.getDuration());
            }
        }

        @Override
        public void trackPause(boolean fromResume) {
            if (mSessionStarted) {
                mCenter.trackPause();
            }
        }

        @Override
        public void trackResume(boolean fromPause) {
            if (mSessionStarted) {
                mCenter.trackResume();
            }
        }

        @Override
        public void trackMedia(Bundle extras) {
        }

        @Override
        public void trackCompletion() {
            if (mSessionStarted) {
                mCenter.trackComplete();
            }
        }

        @Override
        public void trackError(boolean fromMediaPlayer) {
            // Only errors raised by the player are reported; the code is the error's extra value
            // as text, and both fields are null when the player has no last error.
            if (mSessionStarted && fromMediaPlayer) {
                MediaError error = mPlayer.getLastError();
                String code = error != null ? String.valueOf(error.extra) : null;
                String desc = error != null ? error.message : null;

                mCenter.trackError(code, desc);
            }
        }

        @Override
        public void trackWarning(String warning) {
            if (mSessionStarted) {
                mCenter.trackWarning(warning);
            }
        }

        @Override
        public void trackReset(boolean openingMedia) {
            // Reset is reported to the center but keeps the session open, unlike trackRelease,
            // which also clears mSessionStarted.
            if (mSessionStarted) {
                //Terminates a player session that resulted in a successful trackOpen()
                mCenter.trackReset();
                mBuffering = false;
            }
        }

        @Override
        public void trackRelease(boolean openingMedia) {
            if (mSessionStarted) {
                //Terminates a player session that resulted in a successful trackOpen()
                mCenter.trackSessionEnd();
                mSessionStarted = false;
                mBuffering = false;
            }
        }

        @Override
        public void trackSeek(long seekPosition) {
            if (mSessionStarted) {
                //Beginning of seek operation
                mCenter.trackSeekStart(seekPosition);
            }
        }

        @Override
        public void trackSeekCompleted() {
            //end of seek
            if (mSessionStarted) {
                mCenter.trackSeekCompleted();
            }
        }

        @Override
        public void trackBitrateChanged(int bitrateId) {
            if (mSessionStarted) {
                // Looks up the id in the player's list and reports the first match in kbps; an
                // unknown id or a null list reports nothing.
                List<DataType.IdBitrate> bitrateList = mPlayer.getBitrates();
                if (bitrateList != null) {
                    for (DataType.IdBitrate ib : bitrateList) {
                        if (ib.id == bitrateId) {
                            mCenter.trackBitrateChanged(ib.bitrate / BITRATE_KBPS);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void trackBufferStart() {
            if (mSessionStarted) {
                mBuffering = true;
                mCenter.trackBufferStart();
            }
        }

        @Override
        public void trackBufferComplete(long bufferTime) {
            // Completion is reported only after a matching start in the same session, and clearing
            // the flag makes a duplicate completion be ignored.
            if (mSessionStarted && mBuffering) {
                mBuffering = false;
                mCenter.trackBufferComplete(bufferTime);
            }
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            // Only changes the mode the provider reports; nothing is sent to the center here.
            if (mSessionStarted && mPlayerInfoProvider != null) {
                mPlayerInfoProvider.switchBitrate(bitrate);
            }
        }
    }

    /**
     * Supplies live player values to the collector center on request; the bitrate mode starts as
     * manual when the configurator gives a positive default bandwidth and afterwards follows
     * trackBitrateSwitched.
     */
    private class NeuPlayerInfoProvider implements NLPlayerInfoProvider {

        private MediaControl mPlayer;
        private boolean mBitrateManual;
        private int mDefaultBitrate;

        NeuPlayerInfoProvider(MediaControl player) {
            mPlayer = player;
            mDefaultBitrate = getDefaultBitrate(player);
            mBitrateManual = mDefaultBitrate > 0;
        }

        @Override
        public long getCurrentPosition() {
            return mPlayer.getCurrentPosition();
        }

        @Override
        public String getWindowMode() {
            return mPlayer.isFullScreen()
                    ? "fullscreen"
                    : "normal";
        }

        @Override
        public String getBitrateMode() {
            // "1" means manual bitrate and "0" automatic.
            return mBitrateManual
                    ? "1"
                    : "0";
        }

        @Override
        public int getCurrentBitrate() {
            // Falls back to the configured default bandwidth when the player has no current
            // bitrate, and that default is returned as is, not divided.
            return getBitrate(mPlayer, mDefaultBitrate);
        }

        @Override
        public int getDropFrameCount() {
            return mPlayer.getDropFrameCount();
        }

        @Override
        public int getBandwidth() {
            return mPlayer.getBandwidth();
        }

        @Override
        public String getMultiCDNBytesString() {
            return mPlayer.getMultiCDNBytesString();
        }

        @Override
        public Map<String, String> getCodecInfo() {
            return mPlayer.getCodecInformation();
        }

        @Override
        public String getPlayerVersion() {
            // Fixed version string sent with the player information.
            return "17.10.13";
        }

        void switchBitrate(DataType.IdBitrate bitrate) {
            // A null or non-positive bitrate switches the reported mode back to automatic.
            mBitrateManual = bitrate != null && bitrate.bitrate > 0;
        }

        private int getDefaultBitrate(MediaControl mediaPlayer) {
            MediaConfigurator config;
            if (mediaPlayer != null && (config = mediaPlayer.getConfigurator()) != null) {
                return config.getDefaultBandwidth();
            } else {
                // Zero when there is no player or configurator, which leaves the mode automatic.
                return 0;
            }
        }

        /**
         * @return bit rate in kbps
         */
        private int getBitrate(MediaControl mediaPlayer, int defaultBitrate) {
            DataType.IdBitrate iBitrate = mediaPlayer.getCurrentBitrate();
            return iBitrate != null ? iBitrate.bitrate / BITRATE_KBPS : defaultBitrate;
        }
    }

}
