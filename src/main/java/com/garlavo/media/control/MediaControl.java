/*
 * Declares what a caller can ask of a media player and, in Callback, every state change the player
 * reports, so a view, a controller and a player manager can stand in for one another. Decoder,
 * data source type and closed caption channel travel as plain ints, with their codes given on the
 * getters and on MediaStrategy. Most listeners are given through a set method; position listeners
 * are added and removed instead. WrappedCallback is the only concrete code here: it relays each
 * Callback event to a target that can be replaced, and drops the event when no target is set.
 */
package com.garlavo.media.control;

import com.garlavo.media.control.assist.AdStitching;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.util.List;
import java.util.Map;

/**
 * Everything a caller can ask of a media player: open, play, pause, seek, tracks, captions, full
 * screen, remote connection and advertisement. Implemented by the player manager, by the video view
 * that owns one, and by the video controller that delegates to its view.
 */
public interface MediaControl {

    /**
     * Takes a MediaConfigurator, whose default implementation keeps stored defaults and copies
     * them into session values on beginSession.
     */
    void setConfigurator(MediaConfigurator configurator);

    MediaConfigurator getConfigurator();

    /**
     * The decoder numbers 1 to 3 in a strategy are the same codes getCurrentDecoder reports. Code
     * 4 has no strategy value because it stands for playing through a MediaConnection.
     */
    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    /**
     * @return 0 unknown, 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo software, 4 remote
     * connection.
     */
    int getCurrentDecoder();

    NeuPlayer getRawPlayer();

    boolean isMediaEnabled();

    void setMediaEnabled(boolean enabled);

    void setRequestHeaders(Map<String, String> headers);

    void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout);

    void setKeyRedirect(String url, String data);

    void setKeyRedirect(String url, byte[] data);

    void openMedia(MediaRequest request) throws NullPointerException;

    void restartMedia();

    void resumeMedia();

    void pauseMedia();

    void releaseMedia();

    void seekTo(long milliseconds);

    void toLive();

    void mute(boolean mute);

    boolean isMute();

    boolean isPlaying();

    boolean isBuffering();

    boolean isCompleted();

    boolean isLive();

    MediaRequest getMediaRequest();

    /**
     * @return 0 unknown, 1 on demand, 2 live.
     */
    int getDataSourceType();

    int getSuggestedDataSourceType();

    long getCurrentPosition();

    int getDuration();

    /**
     * Has the same DataType.SeekRange type that Callback.onSeekRangeChanged delivers, so a
     * receiver can keep the pushed value instead of polling this getter.
     */
    DataType.SeekRange getSeekRange();

    int getDropFrameCount();

    long getBytesLoaded();

    /**
     * Each element pairs a CDN name with its byte count, whereas getBytesLoaded returns one long
     * with no split by CDN.
     */
    MultiCDNBytes[] getMultiCDNBytes();

    String getMultiCDNBytesString();

    /**
     * MediaError.append turns the returned error into readable text, leaving out the message part
     * when the message is null or empty.
     */
    MediaError getLastError();

    Map<String, String> getCodecInformation();

    @Deprecated
    void setRestartConditions(int conditions);

    boolean isMbr();

    List<DataType.IdBitrate> getBitrates();

    DataType.IdBitrate getCurrentBitrate();

    void setDefaultBandwidth(int kbps);

    void setDefaultBitrate(int kbps);

    int getBandwidth();

    void setBandwidthRange(int minBitrate, int maxBitrate);

    /**
     * Takes the same DataType.IdBitrate type that getBitrates lists and that
     * Callback.onBitrateSwitched reports.
     */
    void switchBitrate(DataType.IdBitrate bitrate);

    boolean isMultiAudioStreams();

    List<DataType.IdLanguage> getAudioStreams();

    DataType.IdLanguage getCurrentAudioStream();

    void setDefaultLanguage(String language);

    /**
     * Matches MediaConfigurator.setDefaultLanguage, which stores the language code and its display
     * name as a pair.
     */
    void setDefaultLanguage(String language, String languageName);

    void switchAudioStream(DataType.IdLanguage stream);

    List<DataType.IdLanguage> getSubtitles();

    DataType.IdLanguage getCurrentSubtitle();

    void switchSubtitle(DataType.IdLanguage subtitle);

    boolean isInDebugMode();

    String getDebugInformation();

    void switchDebugMode(boolean on);

    boolean hasClosedCaption();

    int getCurrentClosedCaption();

    /**
     * MediaConfigurator keeps its closed caption defaults as the same int channel, with 0 meaning
     * captions off.
     */
    void setDefaultClosedCaption(int channel);

    void switchClosedCaption(int channel);

    boolean isFullScreen();

    void setFullScreen(boolean fullScreen);

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    void setPlaybackSpeed(double speed);

    double getPlaybackSpeed();

    void setMediaDrmCallback(MediaDrmCallback callback);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener);

    void setOnCuePointEventListener(OnCuePointEventListener listener);

    void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnRequestRestartListener(OnRequestRestartListener listener);

    void setOnFullScreenChangedListener(OnFullScreenChangedListener listener);

    void setOnAdStitcherUpdateListener(OnAdStitcherUpdateListener listener);

    void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException;

    void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException;

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);

    /**
     * MediaConnection's own contract says that playback goes through its RemoteControl while it is
     * enabled, and getCurrentDecoder's code 4 names that case.
     */
    void setMediaConnection(MediaConnection connection);

    boolean isMediaConnectionEnabled();

    MediaConnection getMediaConnection();

    boolean checkExtraFeatures(int feature);

    /**
     * @param mode bit 1: advertisement before opening, bit 2: advertisement after preparing.
     */
    void setAdvertisementMode(int mode);

    boolean isAdvertisementCompleted();

    MediaAdvertisement getAdvertisement();

    void setAdvertisement(MediaAdvertisement advertisement);

    boolean openAdvertisement(Runnable runnable);

    void resumeAdvertisement();

    void pauseAdvertisement();

    void setMediaAnalytics(MediaAnalytics analytics);

    List<DataType.IdThumbnail> getThumbnails();

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnID3DataStreamUpdateListener {
        void onID3DataStreamUpdate(long dts, long sequence, byte[] data, int length);
    }

    interface OnCuePointEventListener {
        void onCueOut();

        void onCueIn();
    }

    interface OnCodecInformationReadyListener {
        void onCodecInformationReady(Map<String, String> information);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * Takes a CharSequence, the same type that MediaError.append returns.
     */
    interface OnErrorListener {
        void onError(CharSequence message);
    }

    interface OnRequestRestartListener {
        /**
         * @param position where playback should resume, or null for the default start.
         * @return true when the listener takes the restart over.
         */
        boolean onRequestRestart(Long position);
    }

    interface OnFullScreenChangedListener {
        void onFullScreenChanged(boolean fullScreen);
    }

    interface OnAdStitcherUpdateListener {
        void onAdStart(AdStitching adStitching);

        void onAdEnd();
    }

    interface OnPositionUpdateListener {
        void onPositionUpdate(long position);
    }

    /**
     * Every state change of the player, in the order the player makes them.
     */
    interface Callback {
        /**
         * MediaConnection.OnConnectionChangedListener passes only the connection; this event also
         * carries the enabled flag, so a receiver need not call isEnabled.
         */
        void onConnectionChanged(MediaConnection connection, boolean enabled);

        /**
         * The three advertisement events share names and arguments with
         * MediaAdvertisement.Callback, so they can be relayed without any conversion.
         */
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);

        void onSeek(long position);

        void onSeekLive();

        void onBitrateSwitched(DataType.IdBitrate bitrate);

        void onAudioStreamSwitched(DataType.IdLanguage stream);

        void onSubtitleSwitched(DataType.IdLanguage subtitle);

        void onDebugModeChanged(boolean debug);

        void onClosedCaptionSwitched(int channel);

        void onOpen(MediaRequest request);

        void onPreparing(MediaRequest request);

        void onResume(boolean user);

        void onPause(boolean user);

        void onReset(boolean opening);

        void onRelease(boolean opening);

        /**
         * @param defaultId the selected bitrate's id, -1 for automatic.
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultId);

        void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultId);

        void onSubtitleLoaded(List<DataType.IdLanguage> subtitles, int defaultId);

        void onThumbnailLoaded(List<DataType.IdThumbnail> thumbnails);

        /**
         * RemoteControl.Callback reports closed captions only as a boolean, while this event
         * carries an int channel.
         */
        void onClosedCaptionDetected(int channel);

        void onDecoderChanged(int decoder);

        void onBitrateChanged(int id);

        /**
         * onSeekCompleted, onVideoSizeChanged and onBufferStateChanged mirror
         * RemoteControl.Callback events but drop the control argument.
         */
        void onSeekCompleted();

        void onSeekRangeChanged(DataType.SeekRange seekRange);

        void onVideoSizeChanged(int width, int height);

        void onBufferStateChanged(boolean buffering);

        void onBufferTime(long milliseconds);

        /**
         * Named like RemoteControl.Callback.onStatusUpdated and, like it, carries no data, so a
         * receiver reads the new state back through the getters.
         */
        void onConnectionStatusUpdated();
    }

    /**
     * Forwards every call to the callback set on it, if any.
     */
    class WrappedCallback implements Callback {

        /**
         * The target of every forwarded event. While it is null each method does nothing, and
         * events that arrive then are dropped, not kept for a later target.
         */
        private Callback mCallback;

        /**
         * Can be called at any time to switch or detach the target; each event goes to whichever
         * callback is set when that event arrives.
         */
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Each override below checks the target and forwards the arguments unchanged; nothing is
         * returned to the caller and no state is kept between events.
         */
        @Override
        public void onConnectionChanged(MediaConnection connection, boolean enabled) {
            if (mCallback != null) mCallback.onConnectionChanged(connection, enabled);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            if (mCallback != null) mCallback.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            if (mCallback != null) mCallback.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            if (mCallback != null) mCallback.onAdvertisementStop(advertisement);
        }

        @Override
        public void onSeek(long position) {
            if (mCallback != null) mCallback.onSeek(position);
        }

        @Override
        public void onSeekLive() {
            if (mCallback != null) mCallback.onSeekLive();
        }

        @Override
        public void onBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mCallback != null) mCallback.onBitrateSwitched(bitrate);
        }

        @Override
        public void onAudioStreamSwitched(DataType.IdLanguage stream) {
            if (mCallback != null) mCallback.onAudioStreamSwitched(stream);
        }

        @Override
        public void onSubtitleSwitched(DataType.IdLanguage subtitle) {
            if (mCallback != null) mCallback.onSubtitleSwitched(subtitle);
        }

        @Override
        public void onDebugModeChanged(boolean debug) {
            if (mCallback != null) mCallback.onDebugModeChanged(debug);
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            if (mCallback != null) mCallback.onClosedCaptionSwitched(channel);
        }

        @Override
        public void onOpen(MediaRequest request) {
            if (mCallback != null) mCallback.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            if (mCallback != null) mCallback.onPreparing(request);
        }

        @Override
        public void onResume(boolean user) {
            if (mCallback != null) mCallback.onResume(user);
        }

        @Override
        public void onPause(boolean user) {
            if (mCallback != null) mCallback.onPause(user);
        }

        @Override
        public void onReset(boolean opening) {
            if (mCallback != null) mCallback.onReset(opening);
        }

        @Override
        public void onRelease(boolean opening) {
            if (mCallback != null) mCallback.onRelease(opening);
        }

        /**
         * The list is passed by reference, so the target sees the same list object the caller
         * holds, not a copy.
         */
        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultId) {
            if (mCallback != null) mCallback.onBitrateLoaded(bitrates, defaultId);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultId) {
            if (mCallback != null) mCallback.onAudioStreamLoaded(streams, defaultId);
        }

        @Override
        public void onSubtitleLoaded(List<DataType.IdLanguage> subtitles, int defaultId) {
            if (mCallback != null) mCallback.onSubtitleLoaded(subtitles, defaultId);
        }

        @Override
        public void onThumbnailLoaded(List<DataType.IdThumbnail> thumbnails) {
            if (mCallback != null) mCallback.onThumbnailLoaded(thumbnails);
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            if (mCallback != null) mCallback.onClosedCaptionDetected(channel);
        }

        @Override
        public void onDecoderChanged(int decoder) {
            if (mCallback != null) mCallback.onDecoderChanged(decoder);
        }

        @Override
        public void onBitrateChanged(int id) {
            if (mCallback != null) mCallback.onBitrateChanged(id);
        }

        @Override
        public void onSeekCompleted() {
            if (mCallback != null) mCallback.onSeekCompleted();
        }

        @Override
        public void onSeekRangeChanged(DataType.SeekRange seekRange) {
            if (mCallback != null) mCallback.onSeekRangeChanged(seekRange);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (mCallback != null) mCallback.onVideoSizeChanged(width, height);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            if (mCallback != null) mCallback.onBufferStateChanged(buffering);
        }

        @Override
        public void onBufferTime(long milliseconds) {
            if (mCallback != null) mCallback.onBufferTime(milliseconds);
        }

        @Override
        public void onConnectionStatusUpdated() {
            if (mCallback != null) mCallback.onConnectionStatusUpdated();
        }
    }
}
