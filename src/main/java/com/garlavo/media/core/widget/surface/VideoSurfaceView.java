/*
 * Ties a SurfaceView to one player adapter at a time and tracks it through states from idle to
 * preparing, prepared, playing, paused, completed or error. openVideo releases the previous
 * adapter and gets a new one from the provider. For an m3u8 source it parses the variants on a
 * worker thread before choosing which URL to prepare. A generation counter discards worker results
 * that arrive after a release, a newer open or a bandwidth switch. Adapter callbacks update the
 * state, apply a pending seek, start playback when wanted, then go on to the bound controller;
 * surface callbacks attach or detach the display.
 */
package com.garlavo.media.core.widget.surface;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garlavo.media.core.adapter.IMediaPlayerAdapter;
import com.garlavo.media.core.bean.MediaInformation;
import com.garlavo.media.core.bean.MediaStatus;
import com.garlavo.media.core.bean.m3u8.MbrInformation;
import com.garlavo.media.core.exception.m3u8.ParseException;
import com.garlavo.media.core.logger.ILogger;
import com.garlavo.media.core.provider.IMediaProvider;
import com.garlavo.media.core.util.M3u8Helper;
import com.garlavo.media.core.widget.controller.AbstractVideoControllerView;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The surface a video plays on. It owns the player adapter of the current source, reads the
 * variants of an m3u8 source to offer and pick a bitrate, and reports every playback event to the
 * bound controller. The player is prepared at once; the picture is attached when the surface
 * exists.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IMediaPlayerAdapter.Listener {

    /**
     * Ordered so isInPlaybackState can test mState >= STATE_PREPARED and exclude STATE_ERROR
     * separately.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;

    public final int surfaceType;

    /**
     * Bound to the main looper so parse results run prepare on the main thread, not the parsing
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AbstractVideoControllerView mController;
    private IMediaProvider mMediaProvider;
    private IMediaPlayerAdapter mAdapter;
    private MediaInformation mInformation;
    private MbrInformation mMbrInformation;
    private SurfaceHolder mSurfaceHolder;
    private Map<String, String> mHeaders;
    private ILogger mLogger;

    private int mState = STATE_IDLE;
    /**
     * Bandwidth of the variant actually given to the adapter, and 0 when a master playlist or
     * non-m3u8 source plays; getMediaStatus reports it.
     */
    private int mStreamBandwidth;
    /**
     * Position to apply in onPrepared, or null. seekTo sets it before preparation, and
     * setBandwidth sets it to keep the position across a variant switch.
     */
    private Integer mSeekWhenPrepared;
    /**
     * Raised by openVideo, release and setBandwidth; a parse result is used only while the
     * generation it started with is current.
     */
    private int mGeneration;
    /**
     * When true, detaching from the window keeps the player alive.
     */
    private boolean mTemporaryDetach;
    private boolean mSupportScrolling;
    /**
     * Wanted bandwidth in bits per second, where 0 means automatic choice; findStream compares
     * variants against it.
     */
    private int mBandwidth;
    /**
     * Passed to M3u8Helper.parseMbr on each parse; a new value applies to the next open.
     */
    private int mBandwidthThreshold = 64001;
    private boolean mLooping;
    private boolean mScreenOnWhilePlaying;
    private boolean mVideoEnabled = true;
    /**
     * Whether playback should run once prepared. openVideo and resume set it, and pause clears it.
     */
    private boolean mTargetPlaying;

    @SuppressWarnings("deprecation")
    public VideoSurfaceView(Context context, int surfaceType) {
        super(context);
        this.surfaceType = surfaceType;
        getHolder().addCallback(this);
        getHolder().setType(surfaceType);
    }

    /**
     * The adapter for a new source; by default the media provider's.
     */
    protected IMediaPlayerAdapter createMediaPlayerAdapter() {
        // Returns null without a provider, which makes openVideo throw.
        return mMediaProvider != null ? mMediaProvider.createMediaPlayerAdapter(getContext()) : null;
    }

    public void openVideo(MediaInformation information) {
        // Runs before validation, so even an invalid call stops the current source and the
        // controller hears onRelease before onOpenVideo.
        release();
        if (information == null || information.dataSource == null) {
            throw new IllegalArgumentException("The media information has no data source.");
        }
        mInformation = information;
        mAdapter = createMediaPlayerAdapter();
        if (mAdapter == null) {
            throw new IllegalStateException("No media player adapter.");
        }
        mAdapter.setListener(this);
        mAdapter.setLooping(mLooping);
        // onPrepared will start playback unless video is disabled at that moment.
        mState = STATE_PREPARING;
        mTargetPlaying = true;
        if (mController != null) {
            mController.onOpenVideo();
        }
        // The incremented generation tags this open so results of an earlier, slower parse are
        // ignored.
        loadAndPrepare(++mGeneration);
    }

    /**
     * For an m3u8 source the variants are read off the main thread first; the source played is
     * then the variant of the chosen bandwidth, or the source itself for automatic choice.
     */
    private void loadAndPrepare(final int generation) {
        // Captured so the worker and its posted result use this source even if mInformation
        // changes later.
        final MediaInformation information = mInformation;
        if (!M3u8Helper.isM3u8DataSource(information.dataSource)) {
            prepare(information.dataSource, null);
            return;
        }
        // Headers and threshold are copied on the main thread, so later setHeaders or
        // setBandwidthThreshold calls don't reach a running parse.
        final Map<String, String> headers = mHeaders != null ? new HashMap<String, String>(mHeaders) : null;
        final int threshold = mBandwidthThreshold;
        new Thread("VideoSurfaceView-m3u8") {
            @Override
            public void run() {
                MbrInformation mbr;
                try {
                    mbr = M3u8Helper.parseMbr(new DefaultHttpClient(), new URI(information.dataSource), headers, threshold);
                } catch (ParseException e) {
                    mbr = null;
                } catch (Exception e) {
                    mbr = null;
                }
                final MbrInformation result = mbr;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the generation has moved on or no adapter remains.
                        if (generation == mGeneration && mAdapter != null) {
                            prepare(information.dataSource, result);
                        }
                    }
                });
            }
        }.start();
    }

    private void prepare(String dataSource, MbrInformation mbr) {
        mMbrInformation = mbr;
        final int index = findStream(mbr, mBandwidth);
        String source = dataSource;
        // Reset so a non-m3u8 or master-playlist source reports 0.
        mStreamBandwidth = 0;
        // A chosen variant always wins. Under automatic choice, an adapter that can't switch
        // bitrates gets the first listed variant, while one that can gets the master playlist.
        if (index >= 0) {
            source = mbr.get(index).uri.toString();
            mStreamBandwidth = mbr.get(index).bandwidth;
        } else if (mbr != null && !mAdapter.isSupportAutoMbr() && mbr.autoMbrStream != null) {
            source = mbr.autoMbrStream.uri.toString();
            mStreamBandwidth = mbr.autoMbrStream.bandwidth;
        }
        if (mController != null) {
            // The controller gets the list and index even when mbr is null; an index of -1 then
            // means no variant was picked.
            mController.onMbrInformationLoaded(mbr, index);
        }
        try {
            mAdapter.setDataSource(getContext(), Uri.parse(source), mHeaders);
            if (mSurfaceHolder != null) {
                mAdapter.setDisplay(mSurfaceHolder);
            }
            mAdapter.prepareAsync();
        } catch (Exception e) {
            // Any setup failure goes through onError with what 1 and extra 0, entering the error
            // state like an engine error.
            onError(1, 0);
        }
    }

    /**
     * The stream of the highest bandwidth not above the wanted one (the lowest if all are above);
     * -1 for automatic choice (bandwidth 0) or no variants.
     */
    private static int findStream(MbrInformation mbr, int bandwidth) {
        // For variants of 400000, 800000 and 1500000 bps, a wish of 1000000 picks 800000, a wish
        // of 300000 falls back to 400000, and 0 returns -1.
        if (mbr == null || bandwidth <= 0 || mbr.size() == 0) {
            return -1;
        }
        int best = -1;
        int lowest = -1;
        for (int i = 0; i < mbr.size(); i++) {
            // A controller may list an entry without a URI for automatic choice.
            if (mbr.get(i).uri == null) {
                continue;
            }
            final int streamBandwidth = mbr.get(i).bandwidth;
            // Strict comparisons keep the earlier index when two variants share a bandwidth.
            if (lowest < 0 || streamBandwidth < mbr.get(lowest).bandwidth) {
                lowest = i;
            }
            if (streamBandwidth <= bandwidth && (best < 0 || streamBandwidth > mbr.get(best).bandwidth)) {
                best = i;
            }
        }
        return best >= 0 ? best : lowest;
    }

    public void resume() {
        // After a release that kept the source, resume reopens it from the start, since openVideo
        // sets no seek.
        if (mAdapter == null && mInformation != null) {
            openVideo(mInformation);
            return;
        }
        // Acts only in PREPARED, PAUSED or COMPLETED, and restarts a completed source from 0.
        if (isInPlaybackState() && mState != STATE_PLAYING) {
            if (mState == STATE_COMPLETED) {
                mAdapter.seekTo(0);
            }
            mAdapter.start();
            mState = STATE_PLAYING;
            mTargetPlaying = true;
            updateKeepScreenOn();
            if (mController != null) {
                mController.onResume();
            }
        }
    }

    public void pause() {
        // Only a playing source pauses. A pause while preparing or prepared is ignored and leaves
        // mTargetPlaying set, so playback still starts on onPrepared.
        if (mState == STATE_PLAYING) {
            mAdapter.pause();
            mState = STATE_PAUSED;
            mTargetPlaying = false;
            updateKeepScreenOn();
            if (mController != null) {
                mController.onPause();
            }
        }
    }

    /**
     * Before preparation only the latest position is kept and applied in onPrepared, and the
     * controller hears onSeekTo only for immediate seeks.
     */
    public void seekTo(int millsec) {
        if (isInPlaybackState()) {
            mAdapter.seekTo(millsec);
            if (mController != null) {
                mController.onSeekTo(millsec);
            }
        } else {
            mSeekWhenPrepared = millsec;
        }
    }

    /**
     * The controller hears onRelease while the player can still tell its position and duration.
     */
    public void release() {
        // Raised first so any pending parse result is discarded.
        mGeneration++;
        if (mAdapter != null) {
            if (mController != null) {
                mController.onRelease();
            }
            mAdapter.release();
            mAdapter = null;
        }
        // mInformation is deliberately kept so resume can reopen the same source.
        mState = STATE_IDLE;
        mMbrInformation = null;
        mSeekWhenPrepared = null;
        updateKeepScreenOn();
    }

    public MediaInformation getMediaInformation() {
        return mInformation;
    }

    public MediaStatus getMediaStatus() {
        final MediaStatus status = new MediaStatus();
        // Only the bitrate is filled; droppedFrame and downloadDataSize stay 0.
        status.streamBitrate = mStreamBandwidth;
        return status;
    }

    public int getDataSourceType() {
        return mInformation != null ? mInformation.dataSourceType : 0;
    }

    public boolean isInPlaybackState() {
        // True for states 2 through 5, with an adapter present.
        return mAdapter != null && mState >= STATE_PREPARED && mState != STATE_ERROR;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mAdapter.isPlaying();
    }

    public boolean isSupportAutoMbr() {
        return mAdapter != null && mAdapter.isSupportAutoMbr();
    }

    public boolean isSupportClosedCaption() {
        return mAdapter != null && mAdapter.isSupportClosedCaption();
    }

    public boolean isSupportLiveSeek() {
        return mAdapter != null && mAdapter.isSupportLiveSeek();
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mAdapter.getCurrentPosition() : 0;
    }

    /**
     * The adapters hand out no caption text.
     */
    public String getClosedCaption() {
        return null;
    }

    public int getDuration() {
        return isInPlaybackState() ? mAdapter.getDuration() : 0;
    }

    /**
     * The adapters report no stream timestamps.
     */
    public long[] getTimestampRange() {
        return null;
    }

    public void setMediaProvider(IMediaProvider provider) {
        mMediaProvider = provider;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setTemporaryDetach(boolean temporaryDetach) {
        mTemporaryDetach = temporaryDetach;
    }

    public void setSupportScrolling(boolean supportScrolling) {
        mSupportScrolling = supportScrolling;
    }

    /**
     * The wanted bandwidth in bits per second, 0 for automatic choice. While a multi-bitrate source
     * plays or is paused, it is reopened on the new variant at the same position and state.
     */
    public void setBandwidth(int bandwidth) {
        // An unchanged value returns early, so no reopen happens.
        if (mBandwidth == bandwidth) {
            return;
        }
        mBandwidth = bandwidth;
        // Without a variant list or before preparation only the value is stored, and it takes
        // effect at the next prepare.
        if (mMbrInformation != null && isInPlaybackState()) {
            // Sources of type 2 are treated as live and are not sought back to the old position.
            final boolean live = getDataSourceType() == 2;
            final int position = getCurrentPosition();
            final MbrInformation mbr = mMbrInformation;
            // Invalidates pending parses. The old adapter is released without the controller's
            // onRelease, and the kept variant list is reused without fetching the playlist again.
            mGeneration++;
            mAdapter.release();
            mAdapter = createMediaPlayerAdapter();
            mAdapter.setListener(this);
            mAdapter.setLooping(mLooping);
            // mTargetPlaying is left alone, so a paused source stays paused after the switch and a
            // playing one starts again.
            mState = STATE_PREPARING;
            if (!live) {
                mSeekWhenPrepared = position;
            }
            prepare(mInformation.dataSource, mbr);
        }
    }

    public void setBandwidthThreshold(int threshold) {
        mBandwidthThreshold = threshold;
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        // Also stored, so openVideo and setBandwidth apply it to every new adapter.
        if (mAdapter != null) {
            mAdapter.setLooping(looping);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOnWhilePlaying) {
        mScreenOnWhilePlaying = screenOnWhilePlaying;
        updateKeepScreenOn();
    }

    /**
     * While disabled (the screen is off), a prepared source waits instead of starting.
     */
    public void setVideoEnabled(boolean videoEnabled) {
        mVideoEnabled = videoEnabled;
        // Starts a source that reached PREPARED while disabled and was still meant to play.
        if (videoEnabled && mTargetPlaying && mState == STATE_PREPARED) {
            resume();
        }
    }

    public void selectClosedCaption(int format) {
        if (mAdapter != null) {
            mAdapter.selectClosedCaption(format);
        }
    }

    public void setController(AbstractVideoControllerView controller) {
        mController = controller;
    }

    private void updateKeepScreenOn() {
        // Called after the state changes in resume, pause, onPrepared, completion, error and
        // release, so the flag follows PLAYING.
        setKeepScreenOn(mScreenOnWhilePlaying && mState == STATE_PLAYING);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any detach not marked temporary releases the player; the source stays stored for resume.
        if (!mTemporaryDetach) {
            release();
        }
    }

    // ---------------------------------------------------------------- SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so prepare can attach a surface created before the source is ready. An adapter
        // that exists already gets the display now.
        mSurfaceHolder = holder;
        if (mAdapter != null) {
            mAdapter.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mAdapter != null) {
            // pause acts only while playing. A source still preparing keeps mTargetPlaying and
            // starts in onPrepared with no display attached.
            pause();
            mAdapter.setDisplay(null);
        }
    }

    // ---------------------------------------------------------------- IMediaPlayerAdapter.Listener

    @Override
    public void onPrepared() {
        // The pending seek is issued before start so playback begins at the kept position. The
        // controller hears onPrepared after playback has started.
        mState = STATE_PREPARED;
        if (mSeekWhenPrepared != null) {
            mAdapter.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }
        // With video disabled the state stays PREPARED until setVideoEnabled(true) calls resume.
        if (mVideoEnabled && mTargetPlaying) {
            mAdapter.start();
            mState = STATE_PLAYING;
            updateKeepScreenOn();
        }
        if (mController != null) {
            mController.onPrepared();
        }
    }

    @Override
    public void onCompletion() {
        // resume from this state seeks to 0 before starting.
        mState = STATE_COMPLETED;
        updateKeepScreenOn();
        if (mController != null) {
            mController.onCompletion(mLooping);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (mController != null) {
            mController.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        return mController != null && mController.onInfo(what, extra);
    }

    @Override
    public boolean onError(int what, int extra) {
        // Returns true whatever the controller answers, so for the platform adapter
        // OnCompletionListener is not called after an error.
        mState = STATE_ERROR;
        updateKeepScreenOn();
        if (mController != null) {
            mController.onError(what, extra);
        }
        return true;
    }

    @Override
    public void onSeekComplete() {
        if (mController != null) {
            mController.onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Non-positive sizes are not applied to the holder, but the controller still hears them.
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
        }
        if (mController != null) {
            mController.onVideoSizeChanged(width, height);
        }
    }
}
