/*
 * Stand-in for the native GarlaVo player engine (NeuPlayer, in libneuplayer.so), which can't be
 * had. It reads the HLS playlists the source points at (duration, variants and bitrates, whether
 * the stream is live) and reports prepared, bitrate, buffering, seek and completion as time passes
 * on a Handler of the caller's looper, so a test clock drives it. It decodes and draws nothing.
 * It keeps the licence string it is handed and makes no key; encrypted streams are refused.
 * NeuPlayer(AbstractPlayer) forwards to the given player for real (cast playback).
 */
package com.garlavo.media.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.core.drm.MediaDrmCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NeuPlayer {

    public interface OnPreparedListener {
        void onPrepared(NeuPlayer player);
    }

    public interface OnBitrateChangedListener {
        void onBitrateChanged(NeuPlayer player, int id);
    }

    public interface OnClosedCaptionDetectedListener {
        void onClosedCaptionDetected(NeuPlayer player, boolean enabled);

        void onClosedCaptionDetected(NeuPlayer player, int channel, boolean enabled);
    }

    public interface OnID3DataStreamListener {
        void onID3DataStream(NeuPlayer player, long dts, long sequence, byte[] data, int length);
    }

    public interface OnCodecInformationListener {
        void onCodecInformationReady(NeuPlayer player);
    }

    public interface OnSeekCompletedListener {
        void onSeekCompleted(NeuPlayer player);
    }

    public interface OnSeekRangeChangedListener {
        void onSeekRangeChanged(NeuPlayer player, DataType.SeekRange seekRange);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(NeuPlayer player, int width, int height);
    }

    public interface OnBufferTimeListener {
        void onBufferStart(NeuPlayer player);

        void onBufferFinish(NeuPlayer player, long millisecond);
    }

    public interface OnCompletionListener {
        void onCompletion(NeuPlayer player);
    }

    public interface OnErrorListener {
        void onError(NeuPlayer player, int what, int extra, String message);

        boolean onWarning(NeuPlayer player, String message);

        boolean onDownloadError(NeuPlayer player, DataType.DownloadError error);
    }

    public interface OnADClickListener {
        void onADClickStart(String url, String backupUrl);

        void onADClickEnd();
    }

    /** Error codes reported through OnErrorListener. */
    public static final int ERROR_IO = 1;
    public static final int ERROR_UNSUPPORTED = 2;

    private static int sLogLevel;
    private static String sLicense;

    private final AbstractPlayer mPlayer;
    private final HlsEngine mEngine;

    private OnPreparedListener mOnPreparedListener;
    private OnBitrateChangedListener mOnBitrateChangedListener;
    private OnClosedCaptionDetectedListener mOnClosedCaptionDetectedListener;
    private OnID3DataStreamListener mOnID3DataStreamListener;
    private OnCodecInformationListener mOnCodecInformationListener;
    private OnSeekCompletedListener mOnSeekCompletedListener;
    private OnSeekRangeChangedListener mOnSeekRangeChangedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnBufferTimeListener mOnBufferTimeListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnADClickListener mOnADClickListener;

    private SurfaceHolder mSurfaceHolder;
    private boolean mScreenOnWhilePlaying;
    private boolean mMute;
    private double mPlaybackSpeed = 1.0d;
    private long mBufferStartedAt;
    private int mClosedCaptionChannel;
    private ClosedCaptionRender mClosedCaptionRender;
    private SubtitleRender mSubtitleRender;
    private String mDefaultLanguage;
    private byte[] mKeyData;
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    private MediaDrmCallback mMediaDrmCallback;
    private byte[] mKeySetId;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean init() {
        return true;
    }

    /**
     * Kept as handed over; the stand-in checks nothing with it.
     */
    public static void setLicense(String license) {
        sLicense = license;
    }

    /**
     * The stand-in loads playlists through the platform's own HTTPS trust store.
     */
    public static void initHttps(int certificatesRawId) {
    }

    /**
     * The stand-in keeps no cookies between requests.
     */
    public static void releaseCookieManager(int id) {
    }

    public static DataType.SourceType checkSourceType(String dataSource) throws URISyntaxException {
        final String path = new URI(dataSource).getPath();
        if (path != null) {
            final String lower = path.toLowerCase();
            if (lower.endsWith(".mp4")) {
                return DataType.SourceType.MP4;
            }
            if (lower.endsWith(".m3u8")) {
                return DataType.SourceType.HLS;
            }
        }
        return DataType.SourceType.OTHER;
    }

    public NeuPlayer(DataType.PlayerType type) {
        mEngine = new HlsEngine();
        mPlayer = mEngine;
        attach();
    }

    public NeuPlayer(AbstractPlayer player) {
        mEngine = null;
        mPlayer = player;
        attach();
    }

    private void attach() {
        mPlayer.setOnPreparedListener(new AbstractPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AbstractPlayer player) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(NeuPlayer.this);
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new AbstractPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(AbstractPlayer player, int width, int height) {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(NeuPlayer.this, width, height);
                }
            }
        });
        mPlayer.setOnCompletionListener(new AbstractPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(AbstractPlayer player) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(NeuPlayer.this);
                }
            }
        });
        mPlayer.setOnBufferingStatusListener(new AbstractPlayer.OnBufferingStatusListener() {
            @Override
            public void onBufferingStatus(AbstractPlayer player, boolean buffering) {
                if (buffering) {
                    mBufferStartedAt = SystemClock.uptimeMillis();
                    if (mOnBufferTimeListener != null) {
                        mOnBufferTimeListener.onBufferStart(NeuPlayer.this);
                    }
                } else if (mOnBufferTimeListener != null) {
                    mOnBufferTimeListener.onBufferFinish(NeuPlayer.this, SystemClock.uptimeMillis() - mBufferStartedAt);
                }
            }
        });
        mPlayer.setOnClosedCaptionDetectedListener(new AbstractPlayer.OnClosedCaptionDetectedListener() {
            @Override
            public void onClosedCaptionDetected(AbstractPlayer player, boolean hasClosedCaption) {
                if (mOnClosedCaptionDetectedListener != null) {
                    mOnClosedCaptionDetectedListener.onClosedCaptionDetected(NeuPlayer.this, hasClosedCaption);
                }
            }
        });
        mPlayer.setOnSeekCompletedListener(new AbstractPlayer.OnSeekCompletedListener() {
            @Override
            public void onSeekCompleted(AbstractPlayer player) {
                if (mOnSeekCompletedListener != null) {
                    mOnSeekCompletedListener.onSeekCompleted(NeuPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new AbstractPlayer.OnErrorListener() {
            @Override
            public void onError(AbstractPlayer player, int what, int extra, String message) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(NeuPlayer.this, what, extra, message);
                }
            }
        });
    }

    // ---------------------------------------------------------------- source and settings

    public void setDataSource(String dataSource, Map<String, String> headers) throws IOException {
        // Only the built-in HLS engine keeps the source and headers. When a NeuPlayer wraps a
        // given AbstractPlayer, both arguments are dropped, so that player must already hold its
        // own source.
        if (mEngine != null) {
            mEngine.mDataSource = dataSource;
            mEngine.mHeaders = headers != null ? new HashMap<String, String>(headers) : null;
        }
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
        mPlayer.setDisplay(surfaceHolder);
        updateKeepScreenOn();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateKeepScreenOn();
    }

    private void updateKeepScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mPlayer.isPlaying());
        }
    }

    /**
     * The readAllTimeout argument is ignored here. Only the connect and read timeouts reach each
     * HttpURLConnection that fetches a playlist, and a wrapped AbstractPlayer gets none of them.
     */
    public void setHttpTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        if (mEngine != null) {
            mEngine.mConnectTimeout = connectionTimeout;
            mEngine.mReadTimeout = readTimeout;
        }
    }

    public void setCookieManager(int id) {
    }

    public void setEnableProxy(boolean enable) {
    }

    public void setPreciseSeek(boolean precise) {
    }

    public void setEnableOrDisableADStitcher(boolean enable) {
    }

    /**
     * The key data, key redirect, DRM callback and key set id below are stored but never read. An
     * encrypted media playlist makes prepare fail whatever was set here.
     */
    public void setKeyData(byte[] data) {
        mKeyData = data;
    }

    public void setKeyRedirect(String url, byte[] data) {
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;
    }

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mMediaDrmCallback = callback;
    }

    public void setKeySetId(byte[] keySetId) {
        mKeySetId = keySetId;
    }

    /**
     * The caption and subtitle renders are kept but never fed. selectClosedCaption only records
     * the channel, and nothing is drawn on them.
     */
    public void setClosedCaptionRender(ClosedCaptionRender render) {
        mClosedCaptionRender = render;
    }

    public void setSubtitleRender(SubtitleRender render) {
        mSubtitleRender = render;
    }

    public void selectClosedCaption(int channel) {
        mClosedCaptionChannel = channel;
    }

    // ---------------------------------------------------------------- playback

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
        updateKeepScreenOn();
    }

    public void pause() {
        mPlayer.pause();
        updateKeepScreenOn();
    }

    public void stop() {
        mPlayer.stop();
        updateKeepScreenOn();
    }

    public void seekTo(long milliseconds) {
        mPlayer.seekTo(milliseconds);
    }

    /**
     * For a live stream, getDuration is the live edge: the summed segment length plus the time
     * since prepare. A source with 30 s of segments, prepared 5 s ago, therefore seeks to 35000
     * ms.
     */
    public void goLive() {
        mPlayer.seekTo(mPlayer.getDuration());
    }

    public void mute(boolean mute) {
        mMute = mute;
        mPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public boolean isMute() {
        return mMute;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isBuffering() {
        return mPlayer.isBuffering();
    }

    public boolean isLive() {
        return mPlayer.isLive();
    }

    public boolean isStopped() {
        return mPlayer.isStopped();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return (int) mPlayer.getDuration();
    }

    public DataType.SeekRange getSeekRange() {
        return new DataType.SeekRange(0, mPlayer.getDuration());
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public void setPlaybackSpeed(double speed) {
        if (mEngine != null) {
            mEngine.setSpeed(speed);
        }
        mPlaybackSpeed = speed;
    }

    public double getPlaybackSpeed() {
        return mPlaybackSpeed;
    }

    public int getExtendFlags() {
        return mPlayer.getExtendFlags();
    }

    public int getDropFrameCount() {
        return 0;
    }

    public long getBytesLoaded() {
        // This counts only the bytes of the fetched playlists. Segments are never downloaded.
        return mEngine != null ? mEngine.mBytesLoaded : 0L;
    }

    public DataType.PlayerInfo getPlayerInfo() {
        final DataType.PlayerInfo info = new DataType.PlayerInfo();
        info.position = mPlayer.getCurrentPosition();
        info.duration = mPlayer.getDuration();
        info.live = mPlayer.isLive();
        if (mEngine != null) {
            final Variant variant = mEngine.current();
            info.dataSource = mEngine.mDataSource;
            info.bitrate = variant != null ? variant.bandwidth : 0;
            // The speed comes from the last playlist fetch only, as bytes × 8 / elapsed ms, which
            // gives kbit/s. For example, 4000 bytes in 20 ms gives 1600.
            info.downloadSpeed = mEngine.mDownloadSpeedKbps;
            if (mEngine.mHost != null) {
                // The host of the master playlist and the bytes loaded from it are reported as a
                // single pair. There is no per-CDN split.
                info.multiCDNBytes = mEngine.mHost + "=" + mEngine.mBytesLoaded;
            }
        }
        return info;
    }

    public Map<String, String> getInformations() {
        final Map<String, String> information = new HashMap<String, String>();
        if (mEngine != null) {
            final Variant variant = mEngine.current();
            if (variant != null) {
                information.put("bitrate", String.valueOf(variant.bandwidth));
                if (variant.resolution != null) {
                    information.put("resolution", variant.resolution);
                }
            }
            information.put("duration", String.valueOf(mEngine.mDurationMs));
            information.put("live", String.valueOf(mEngine.mLive));
        }
        return information;
    }

    // ---------------------------------------------------------------- tracks

    public int getBitrateId() {
        final Variant variant = mEngine != null ? mEngine.current() : null;
        return variant != null ? variant.id : -1;
    }

    /**
     * A new list on every call; null when the stream has no bitrate variants.
     */
    public List<DataType.IdBitrate> getBitrates() {
        if (mEngine == null || mEngine.mVariants.isEmpty() || mEngine.mVariants.get(0).bandwidth <= 0) {
            return null;
        }
        final List<DataType.IdBitrate> bitrates = new ArrayList<DataType.IdBitrate>();
        for (Variant variant : mEngine.mVariants) {
            bitrates.add(new DataType.IdBitrate(variant.id, variant.bandwidth, variant.resolution));
        }
        return bitrates;
    }

    /**
     * Bounds in kbps; -1 leaves a bound open.
     */
    public void setBandwidthRange(int minKbps, int maxKbps) {
        if (mEngine != null) {
            mEngine.mMinKbps = minKbps;
            mEngine.mMaxKbps = maxKbps;
        }
    }

    public void setDefaultBitrate(int kbps) {
        if (mEngine != null) {
            mEngine.mDefaultKbps = kbps;
        }
    }

    /**
     * -1 returns to automatic selection.
     */
    public void switchBitrate(int id) {
        if (mEngine != null) {
            mEngine.switchVariant(id);
        }
    }

    public int getAudioStreamId() {
        return -1;
    }

    public List<DataType.IdLanguage> getAudioStreams() {
        return null;
    }

    public void switchAudioStream(int id) {
    }

    public void setDefaultLanguage(String language, String languageName) {
        mDefaultLanguage = language;
    }

    public int getSubtitleStreamId() {
        return -1;
    }

    public List<DataType.IdLanguage> getSubtitleStreams() {
        return null;
    }

    public void switchSubtitleStream(int id) {
    }

    public List<DataType.IdThumbnail> getThumbnailStreams() {
        return null;
    }

    // ---------------------------------------------------------------- listeners

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBitrateChangedListener(OnBitrateChangedListener listener) {
        mOnBitrateChangedListener = listener;
    }

    public void setOnClosedCaptionDetectedListener(OnClosedCaptionDetectedListener listener) {
        mOnClosedCaptionDetectedListener = listener;
    }

    public void setOnID3DataStreamListener(OnID3DataStreamListener listener) {
        mOnID3DataStreamListener = listener;
    }

    public void setOnCodecInformationListener(OnCodecInformationListener listener) {
        mOnCodecInformationListener = listener;
    }

    public void setOnSeekCompletedListener(OnSeekCompletedListener listener) {
        mOnSeekCompletedListener = listener;
    }

    public void setOnSeekRangeChangedListener(OnSeekRangeChangedListener listener) {
        mOnSeekRangeChangedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnBufferTimeListener(OnBufferTimeListener listener) {
        mOnBufferTimeListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnADClickListener(OnADClickListener listener) {
        mOnADClickListener = listener;
    }

    // ---------------------------------------------------------------- the playlist clock

    private static final class Variant {
        final int id;
        final int bandwidth;
        final String resolution;
        final String uri;

        Variant(int id, int bandwidth, String resolution, String uri) {
            this.id = id;
            this.bandwidth = bandwidth;
            this.resolution = resolution;
            this.uri = uri;
        }
    }

    private static final Pattern ATTR_BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final Pattern ATTR_RESOLUTION = Pattern.compile("[:,]RESOLUTION=(\\d+x\\d+)");
    private static final Pattern ATTR_CLOSED_CAPTIONS = Pattern.compile("[:,]CLOSED-CAPTIONS=(\"[^\"]*\"|NONE)");
    private static final Pattern TAG_EXTINF = Pattern.compile("^#EXTINF:([0-9.]+)");
    private static final Pattern ATTR_KEY_METHOD = Pattern.compile("[:,]METHOD=([A-Z0-9-]+)");

    /** Time the stand-in spends "buffering" before playback or after a seek. */
    private static final long BUFFER_MS = 500;
    /** Time a bitrate switch takes to reach the screen (the next segment). */
    private static final long SWITCH_MS = 2000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STOPPED = 6;

    /**
     * Plays an HLS source "on paper": the playlists give its variants, length and liveness, and
     * the position follows SystemClock.uptimeMillis() while playing.
     */
    private final class HlsEngine implements AbstractPlayer {
        String mDataSource;
        Map<String, String> mHeaders;
        int mConnectTimeout = 15000;
        int mReadTimeout = 15000;
        int mMinKbps = -1;
        int mMaxKbps = -1;
        int mDefaultKbps;

        final List<Variant> mVariants = new ArrayList<Variant>();
        int mCurrent = -1;
        long mDurationMs;
        boolean mLive;
        boolean mClosedCaptions;
        long mBytesLoaded;
        int mDownloadSpeedKbps;
        String mHost;

        private Handler mHandler;
        private int mState = STATE_IDLE;
        private boolean mBuffering;
        private long mPositionBase;
        private long mClockStartedAt = -1;
        private long mPreparedAt;
        private Long mPendingSeek;
        private boolean mSeeking;
        private double mSpeed = 1.0d;
        private int mGeneration;

        private AbstractPlayer.OnPreparedListener mPrepared;
        private AbstractPlayer.OnVideoSizeChangedListener mSize;
        private AbstractPlayer.OnCompletionListener mCompletion;
        private AbstractPlayer.OnBufferingStatusListener mBufferingStatus;
        private AbstractPlayer.OnClosedCaptionDetectedListener mClosedCaption;
        private AbstractPlayer.OnSeekCompletedListener mSeekCompleted;
        private AbstractPlayer.OnErrorListener mError;

        private final Runnable mCompletionRunnable = new Runnable() {
            @Override
            public void run() {
                mPositionBase = mDurationMs;
                mClockStartedAt = -1;
                mState = STATE_COMPLETED;
                if (mCompletion != null) {
                    mCompletion.onCompletion(this_());
                }
            }
        };

        private final Runnable mBufferedRunnable = new Runnable() {
            @Override
            public void run() {
                mBuffering = false;
                if (mBufferingStatus != null) {
                    mBufferingStatus.onBufferingStatus(this_(), false);
                }
                finishSeek();
                if (mState == STATE_PLAYING) {
                    startClock();
                }
            }
        };

        private AbstractPlayer this_() {
            return this;
        }

        Variant current() {
            return mCurrent >= 0 && mCurrent < mVariants.size() ? mVariants.get(mCurrent) : null;
        }

        void setSpeed(double speed) {
            final boolean running = mClockStartedAt >= 0;
            freezeClock();
            mSpeed = speed;
            if (running) {
                startClock();
            }
        }

        @Override
        public void prepareAsync() {
            // The playlist is fetched on a separate thread, and its result is posted to this
            // looper. Under Robolectric, the paused main looper must be idled before prepared or
            // the error is delivered.
            final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            mHandler = new Handler(looper);
            mState = STATE_PREPARING;
            final int generation = ++mGeneration;
            final String source = mDataSource;
            new Thread("NeuPlayer-playlist") {
                @Override
                public void run() {
                    Runnable result;
                    try {
                        load(source);
                        result = new Runnable() {
                            @Override
                            public void run() {
                                if (generation == mGeneration && mState == STATE_PREPARING) {
                                    onLoaded();
                                }
                            }
                        };
                    } catch (final Exception e) {
                        final int what = e instanceof UnsupportedOperationException ? ERROR_UNSUPPORTED : ERROR_IO;
                        result = new Runnable() {
                            @Override
                            public void run() {
                                if (generation == mGeneration && mState == STATE_PREPARING) {
                                    mState = STATE_STOPPED;
                                    if (mError != null) {
                                        mError.onError(this_(), what, 0, e.getMessage());
                                    }
                                }
                            }
                        };
                    }
                    mHandler.post(result);
                }
            }.start();
        }

        private void load(String source) throws IOException {
            if (source == null) {
                throw new IOException("No data source.");
            }
            mHost = URI.create(source).getHost();
            mVariants.clear();
            mClosedCaptions = false;
            final String master = fetch(source);
            final String[] lines = master.split("\r?\n");
            String streamInfo = null;
            for (String raw : lines) {
                final String line = raw.trim();
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    streamInfo = line;
                } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=CLOSED-CAPTIONS")) {
                    mClosedCaptions = true;
                } else if (streamInfo != null && line.length() > 0 && !line.startsWith("#")) {
                    final Matcher bandwidth = ATTR_BANDWIDTH.matcher(streamInfo);
                    final Matcher resolution = ATTR_RESOLUTION.matcher(streamInfo);
                    final Matcher cc = ATTR_CLOSED_CAPTIONS.matcher(streamInfo);
                    if (cc.find() && !"NONE".equals(cc.group(1))) {
                        mClosedCaptions = true;
                    }
                    mVariants.add(new Variant(mVariants.size(), bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0,
                            resolution.find() ? resolution.group(1) : null, URI.create(source).resolve(line).toString()));
                    streamInfo = null;
                }
            }
            final String media;
            if (mVariants.isEmpty()) {
                mVariants.add(new Variant(0, 0, null, source));
                mCurrent = 0;
                media = master;
            } else {
                mCurrent = choose(-1);
                media = fetch(mVariants.get(mCurrent).uri);
            }
            readMediaPlaylist(media);
        }

        private void readMediaPlaylist(String media) {
            double seconds = 0;
            for (String raw : media.split("\r?\n")) {
                final String line = raw.trim();
                final Matcher extinf = TAG_EXTINF.matcher(line);
                if (extinf.find()) {
                    seconds += Double.parseDouble(extinf.group(1));
                } else if (line.startsWith("#EXT-X-KEY")) {
                    final Matcher method = ATTR_KEY_METHOD.matcher(line);
                    if (method.find() && !"NONE".equals(method.group(1))) {
                        // No decryption in the stand-in: encrypted content stays locked.
                        throw new UnsupportedOperationException("Encrypted streams are not supported: " + method.group(1));
                    }
                }
            }
            // The duration is only the sum of the #EXTINF values in the one media playlist that
            // was read. For a master playlist, that is the playlist of the chosen variant. Any
            // other variant's playlist is never fetched, even after a bitrate switch.
            mDurationMs = (long) (seconds * 1000);
            mLive = !media.contains("#EXT-X-ENDLIST");
        }

        /**
         * The id of the variant to play: the wanted one if it exists, else the highest within the
         * bandwidth range and at most the default bitrate (when one is set), else the lowest.
         */
        private int choose(int wantedId) {
            if (wantedId >= 0 && wantedId < mVariants.size()) {
                return wantedId;
            }
            int chosen = -1;
            int lowest = 0;
            for (Variant variant : mVariants) {
                // Bandwidths are compared in whole kbps by integer division. For example, 800000
                // becomes 800, so a max of 1000 kbps keeps it, and any default above 0 must be at
                // least 800 to allow it.
                final int kbps = variant.bandwidth / 1000;
                if (variant.bandwidth < mVariants.get(lowest).bandwidth) {
                    lowest = variant.id;
                }
                final boolean inRange = (mMinKbps < 0 || kbps >= mMinKbps) && (mMaxKbps < 0 || kbps <= mMaxKbps)
                        && (mDefaultKbps <= 0 || kbps <= mDefaultKbps);
                if (inRange && (chosen < 0 || variant.bandwidth > mVariants.get(chosen).bandwidth)) {
                    chosen = variant.id;
                }
            }
            return chosen >= 0 ? chosen : lowest;
        }

        private String fetch(String url) throws IOException {
            final long start = SystemClock.uptimeMillis();
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(mConnectTimeout);
                connection.setReadTimeout(mReadTimeout);
                if (mHeaders != null) {
                    for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                final int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                final InputStream in = connection.getInputStream();
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    final byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                mBytesLoaded += out.size();
                final long elapsed = Math.max(1, SystemClock.uptimeMillis() - start);
                mDownloadSpeedKbps = (int) (out.size() * 8L / elapsed);
                return new String(out.toByteArray(), Charset.forName("UTF-8"));
            } finally {
                connection.disconnect();
            }
        }

        private void onLoaded() {
            mState = STATE_PREPARED;
            mPreparedAt = SystemClock.uptimeMillis();
            mPositionBase = mLive ? mDurationMs : 0;
            if (mPendingSeek != null) {
                mPositionBase = clamp(mPendingSeek);
                mPendingSeek = null;
            }
            final Variant variant = current();
            if (variant != null && variant.resolution != null && mSize != null) {
                final String[] size = variant.resolution.split("x");
                mSize.onVideoSizeChanged(this, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            }
            if (mPrepared != null) {
                mPrepared.onPrepared(this);
            }
            if (variant != null && variant.bandwidth > 0 && mOnBitrateChangedListener != null) {
                mOnBitrateChangedListener.onBitrateChanged(NeuPlayer.this, variant.id);
            }
            if (mOnCodecInformationListener != null) {
                mOnCodecInformationListener.onCodecInformationReady(NeuPlayer.this);
            }
            if (mClosedCaptions && mClosedCaption != null) {
                mClosedCaption.onClosedCaptionDetected(this, true);
            }
        }

        void switchVariant(int id) {
            if (mVariants.isEmpty() || mHandler == null) {
                return;
            }
            final int target = choose(id);
            final int generation = mGeneration;
            // A switch only changes mCurrent and fires the bitrate listener after 2 s. Duration,
            // size and position are not refetched or reset, and there is no video-size callback
            // for the new resolution.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (generation == mGeneration && mState != STATE_STOPPED && target != mCurrent) {
                        mCurrent = target;
                        if (mOnBitrateChangedListener != null) {
                            mOnBitrateChangedListener.onBitrateChanged(NeuPlayer.this, target);
                        }
                    }
                }
            }, SWITCH_MS);
        }

        private long liveEdge() {
            return mDurationMs + (SystemClock.uptimeMillis() - mPreparedAt);
        }

        private long clamp(long position) {
            final long end = mLive ? liveEdge() : mDurationMs;
            return Math.max(0, Math.min(position, end));
        }

        private void startClock() {
            mClockStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletionRunnable);
            if (!mLive) {
                // For example, at position 10000 of a 95000 ms stream at speed 2.0, completion is
                // posted (95000 − 10000) / 2 = 42500 ms ahead.
                final long left = (long) ((mDurationMs - mPositionBase) / mSpeed);
                mHandler.postDelayed(mCompletionRunnable, Math.max(0, left));
            }
        }

        private void freezeClock() {
            mPositionBase = getCurrentPosition();
            mClockStartedAt = -1;
            if (mHandler != null) {
                mHandler.removeCallbacks(mCompletionRunnable);
            }
        }

        private void buffer() {
            if (!mBuffering) {
                mBuffering = true;
                if (mBufferingStatus != null) {
                    mBufferingStatus.onBufferingStatus(this, true);
                }
            }
            mHandler.removeCallbacks(mBufferedRunnable);
            mHandler.postDelayed(mBufferedRunnable, BUFFER_MS);
        }

        private void finishSeek() {
            if (mSeeking) {
                mSeeking = false;
                if (mSeekCompleted != null) {
                    mSeekCompleted.onSeekCompleted(this);
                }
            }
        }

        @Override
        public void start() {
            if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
                if (mState == STATE_COMPLETED) {
                    mPositionBase = 0;
                }
                final boolean first = mState == STATE_PREPARED;
                mState = STATE_PLAYING;
                if (first || mSeeking) {
                    buffer();
                } else {
                    startClock();
                }
            }
        }

        @Override
        public void pause() {
            if (mState == STATE_PLAYING) {
                freezeClock();
                mState = STATE_PAUSED;
                if (mBuffering) {
                    mHandler.removeCallbacks(mBufferedRunnable);
                    mBufferedRunnable.run();
                }
            }
        }

        @Override
        public void stop() {
            if (mState != STATE_IDLE && mState != STATE_STOPPED) {
                if (mState >= STATE_PREPARED) {
                    freezeClock();
                }
                mState = STATE_STOPPED;
                mGeneration++;
                mBuffering = false;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }

        @Override
        public void release() {
            stop();
        }

        @Override
        public void seekTo(long milliseconds) {
            if (mState < STATE_PREPARED) {
                mPendingSeek = milliseconds;
            } else if (mState != STATE_STOPPED) {
                final boolean playing = mState == STATE_PLAYING;
                freezeClock();
                mPositionBase = clamp(milliseconds);
                if (mState == STATE_COMPLETED) {
                    mState = STATE_PAUSED;
                }
                mSeeking = true;
                if (playing) {
                    buffer();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishSeek();
                        }
                    });
                }
            }
        }

        @Override
        public long getCurrentPosition() {
            long position = mPositionBase;
            if (mClockStartedAt >= 0) {
                position += (long) ((SystemClock.uptimeMillis() - mClockStartedAt) * mSpeed);
            }
            return mState >= STATE_PREPARED ? clamp(position) : 0;
        }

        @Override
        public long getDuration() {
            if (mState < STATE_PREPARED) {
                return 0;
            }
            return mLive ? liveEdge() : mDurationMs;
        }

        @Override
        public boolean isLive() {
            return mLive;
        }

        @Override
        public boolean isPlaying() {
            return mState == STATE_PLAYING;
        }

        @Override
        public boolean isPaused() {
            return mState == STATE_PAUSED || mState == STATE_PREPARED;
        }

        @Override
        public boolean isStopped() {
            return mState == STATE_STOPPED || mState == STATE_IDLE;
        }

        @Override
        public boolean isBuffering() {
            return mBuffering;
        }

        @Override
        public boolean canSeek() {
            return mState >= STATE_PREPARED && mState != STATE_STOPPED;
        }

        @Override
        public boolean canPreSeek() {
            // Always true here, so a seek made before prepare is kept in mPendingSeek and applied
            // in onLoaded.
            return true;
        }

        @Override
        public int getVideoWidth() {
            final Variant variant = current();
            return variant != null && variant.resolution != null ? Integer.parseInt(variant.resolution.split("x")[0]) : 0;
        }

        @Override
        public int getVideoHeight() {
            final Variant variant = current();
            return variant != null && variant.resolution != null ? Integer.parseInt(variant.resolution.split("x")[1]) : 0;
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
        }

        @Override
        public int getExtendFlags() {
            return 0;
        }

        /**
         * The surface is ignored and nothing is drawn on it. It only serves NeuPlayer's
         * keep-screen-on update.
         */
        @Override
        public void setDisplay(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void setOnPreparedListener(AbstractPlayer.OnPreparedListener listener) {
            mPrepared = listener;
        }

        @Override
        public void setOnVideoSizeChangedListener(AbstractPlayer.OnVideoSizeChangedListener listener) {
            mSize = listener;
        }

        @Override
        public void setOnCompletionListener(AbstractPlayer.OnCompletionListener listener) {
            mCompletion = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(AbstractPlayer.OnBufferingUpdateListener listener) {
        }

        @Override
        public void setOnBufferingStatusListener(AbstractPlayer.OnBufferingStatusListener listener) {
            mBufferingStatus = listener;
        }

        @Override
        public void setOnClosedCaptionDetectedListener(AbstractPlayer.OnClosedCaptionDetectedListener listener) {
            mClosedCaption = listener;
        }

        @Override
        public void setOnSeekCompletedListener(AbstractPlayer.OnSeekCompletedListener listener) {
            mSeekCompleted = listener;
        }

        @Override
        public void setOnErrorListener(AbstractPlayer.OnErrorListener listener) {
            mError = listener;
        }
    }
}
