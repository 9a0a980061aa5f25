/*
 * Lays player controls over a video view and keeps them in step with playback. After inflation,
 * collectComponents walks the descendants once. It gathers control bars, selectors and views whose
 * String tag names a registered flag, and routes each selector's choice back through this class's
 * switch methods. onBindVideoView installs the single EventsListener in the view's callback and
 * listener slots. Each player event updates the preparing, buffering and error booleans, calls
 * refreshComponents to rebuild the flag mask and set the flagged views' visibility, then runs the
 * protected hook and finally any listener given to the controller. Nearly every MediaControl call
 * forwards to the bound view and yields null, zero, false, 1.0 or nothing while unbound; openMedia
 * throws instead.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controls laid over a {@link VideoView}. It is bound to the view it is a child of, follows the
 * player's events through protected hooks, and answers every {@link MediaControl} call by
 * delegating to that view. The selectors and control bars among its descendants are wired to the
 * player; descendants whose tag names a flag (see {@link #FLAGS}) are shown only while that flag is
 * set.
 */
public abstract class VideoController extends FrameLayout implements MediaControl {

    /**
     * Registry of the named component flags, shared by all controllers.
     */
    public static final Flags FLAGS = new Flags();

    /**
     * These are registered first, during this class's static initialization, so they get bits 1,
     * 2, 4 and 8 in this order. A layout ties a view to one by tagging it "mbr", "cc", "loading"
     * or "error". Names registered afterwards take 16, 32 and so on.
     */
    protected static final int FLAG_MBR = FLAGS.next("mbr");
    protected static final int FLAG_CLOSED_CAPTION = FLAGS.next("cc");
    protected static final int FLAG_LOADING = FLAGS.next("loading");
    protected static final int FLAG_ERROR = FLAGS.next("error");

    /**
     * Null while unbound; every forwarding MediaControl method tests it before calling through.
     */
    private VideoView mVideoView;

    /**
     * Bit mask of the flags in force. It is rebuilt from zero on each refreshComponents call, and
     * flagged views take their visibility from it only inside that call.
     */
    private int mFlags;

    /**
     * Set only by EventsListener from player events; onUpdateFlags reads them to decide the
     * loading and error flags.
     */
    private boolean mPreparing;
    private boolean mBuffering;
    /**
     * Raised by onError and cleared only when the next onPreparing arrives; onReset leaves it
     * untouched too.
     */
    private boolean mError;

    /**
     * Filled in depth-first tree order by collect. The selector set keeps that order as well,
     * which is the order in which selectors are reset and given their lists.
     */
    private final List<ControlBar> mControlBars = new ArrayList<>();
    private final Set<Selector> mSelectors = new LinkedHashSet<>();
    /**
     * Each flagged descendant with the single bit its tag resolved to; iteration follows the tree
     * walk.
     */
    private final Map<View, Integer> mFlagViews = new LinkedHashMap<>();

    /**
     * Listeners given to the controller itself. They run after the matching hook, because the
     * view's own slots hold mEventsListener.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * One instance fills the view's callback slot, its four listener slots and every selector's
     * change listener, so all events arrive in one place.
     */
    private final EventsListener mEventsListener = new EventsListener();

    public VideoController(Context context) {
        super(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated children exist only from this point, so the tree is scanned here. Views added
        // from code later stay unknown until collectComponents runs again.
        collectComponents();
    }

    /**
     * Finds the control bars, selectors and flagged views among the descendants and wires the
     * selectors to this controller. Call again after adding such views in code.
     */
    protected void collectComponents() {
        // Emptied first so that a repeated scan does not add the same view twice.
        mControlBars.clear();
        mSelectors.clear();
        mFlagViews.clear();
        collect(this);
        for (Selector selector : mSelectors) {
            wireSelector(selector);
        }
        // Applied at once so flagged views start with the right visibility. While unbound, isMbr
        // and hasClosedCaption are false, so only the loading and error flags can be on.
        refreshComponents();
    }

    /**
     * Pre-order walk of the subtree. A child can land in several collections, e.g. a view that is
     * a control bar and is also tagged "loading".
     */
    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child instanceof ControlBar) {
                mControlBars.add((ControlBar) child);
            }
            if (child instanceof Selector) {
                mSelectors.add((Selector) child);
            }
            final Object tag = child.getTag();
            if (tag instanceof String) {
                // An unregistered name yields 0, so a tag that is not a flag name, or is not a
                // String, leaves the view unmanaged.
                final int flag = FLAGS.get((String) tag);
                if (flag != 0) {
                    mFlagViews.put(child, flag);
                }
            }
            // The walk stops at selectors, so views inside a selector are never collected or
            // flag-managed. Other groups, control bars included, are searched.
            if (child instanceof ViewGroup && !(child instanceof Selector)) {
                collect((ViewGroup) child);
            }
        }
    }

    /**
     * A user's choice in a selector goes through this controller's own switch methods, so
     * subclasses that override them see it.
     */
    private void wireSelector(Selector selector) {
        // The checks are independent, so a selector implementing several of these interfaces gets
        // every matching listener.
        if (selector instanceof BitrateSelector) {
            ((BitrateSelector) selector).setOnBitrateChangeListener(new BitrateSelector.OnBitrateChangeListener() {
                @Override
                public void onBitrateSelected(DataType.IdBitrate bitrate) {
                    switchBitrate(bitrate);
                }
            });
        }
        if (selector instanceof AudioStreamSelector) {
            ((AudioStreamSelector) selector).setOnAudioStreamChangeListener(new AudioStreamSelector.OnAudioStreamChangeListener() {
                @Override
                public void onAudioStreamSelected(DataType.IdLanguage stream) {
                    switchAudioStream(stream);
                }
            });
        }
        if (selector instanceof ClosedCaptionSelector) {
            ((ClosedCaptionSelector) selector).setOnClosedCaptionChangeListener(new ClosedCaptionSelector.OnClosedCaptionChangeListener() {
                @Override
                public void onClosedCaptionSelected(int channel) {
                    switchClosedCaption(channel);
                }
            });
        }
        if (selector instanceof SubtitleSelector) {
            ((SubtitleSelector) selector).setOnSubtitleChangeListener(new SubtitleSelector.OnSubtitleChangeListener() {
                @Override
                public void onSubtitleSelected(DataType.IdLanguage subtitle) {
                    switchSubtitle(subtitle);
                }
            });
        }
        // Every selector, whatever its kind, also reports changes to the onSelectorChanged hook.
        selector.setOnSelectorChangeListener(mEventsListener);
    }

    /**
     * Called by the video view this controller is added to.
     */
    protected void onBindVideoView(VideoView view) {
        // Only the new view's slots are set, and any listeners already in them are replaced. A
        // previously bound view keeps pointing here until onUnbindVideoView clears it.
        mVideoView = view;
        view.setCallback(mEventsListener);
        view.setOnPreparedListener(mEventsListener);
        view.setOnCompletionListener(mEventsListener);
        view.setOnErrorListener(mEventsListener);
        view.setOnFullScreenChangedListener(mEventsListener);
        // The MBR and closed caption flags now read the bound view, so visibility is recomputed.
        refreshComponents();
    }

    protected void onUnbindVideoView() {
        final VideoView view = mVideoView;
        if (view != null) {
            // Nulling the slots stops player events from reaching this controller.
            view.setCallback(null);
            view.setOnPreparedListener(null);
            view.setOnCompletionListener(null);
            view.setOnErrorListener(null);
            view.setOnFullScreenChangedListener(null);
        }
        mVideoView = null;
        // With no view, isMbr and hasClosedCaption are false, so MBR and CC views are hidden.
        // Preparing, buffering and error are not reset, so loading or error views keep their
        // state.
        refreshComponents();
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public List<ControlBar> getControlBars() {
        // A read-only wrapper over the live list, so it reflects later rescans; calls that would
        // change it throw UnsupportedOperationException.
        return Collections.unmodifiableList(mControlBars);
    }

    /**
     * Shows (VISIBLE) or hides (any other value) every control bar.
     */
    public void setControllerState(int visibility) {
        // Passes false for animate so the bars change at once. With no control bars collected this
        // does nothing.
        for (ControlBar bar : mControlBars) {
            if (visibility == View.VISIBLE) {
                bar.show(false);
            } else {
                bar.hide(false);
            }
        }
    }

    public void togglePauseResume() {
        // While unbound, isPlaying is false and resumeMedia does nothing, so the toggle has no
        // effect.
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    /**
     * Recomputes the flags and shows each flagged view whose flag is set.
     */
    public void refreshComponents() {
        // Starting at zero drops bits left from the previous refresh and from any setFlags call
        // made since. Only bits set during onUpdateFlags survive.
        mFlags = 0;
        onUpdateFlags();
        for (Map.Entry<View, Integer> entry : mFlagViews.entrySet()) {
            // GONE rather than INVISIBLE, so hidden views free their layout space. Example: with
            // only loading on, mFlags is 4. A view mapped to 4 gives 4 & 4 = 4 and becomes
            // VISIBLE; one mapped to 8 gives 0 and becomes GONE.
            entry.getKey().setVisibility((mFlags & entry.getValue()) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * flag may hold several bits. On ORs them in; off clears them with the complement and leaves
     * other bits intact. Views follow only at the next refreshComponents, which rebuilds the mask
     * through onUpdateFlags, so lasting flags belong in an override of that method.
     */
    public void setFlags(int flag, boolean on) {
        if (on) {
            mFlags |= flag;
        } else {
            mFlags &= ~flag;
        }
    }

    /**
     * Overrides should call super to keep the built-in flags, then add their own with setFlags.
     * Loading shows while preparing or buffering but never alongside an error: preparing true with
     * error true gives loading off and error on.
     */
    protected void onUpdateFlags() {
        setFlags(FLAG_MBR, isMbr());
        setFlags(FLAG_CLOSED_CAPTION, hasClosedCaption());
        setFlags(FLAG_LOADING, !mError && (mPreparing || mBuffering));
        setFlags(FLAG_ERROR, mError);
    }

    /**
     * Shows a checked state: Checkable views are checked, image views show level 1 (on) or 0.
     */
    public static void setChecked(View view, boolean checked) {
        // Checkable is tested first, so an ImageView that is also Checkable is checked rather than
        // given a level. Views of neither kind are left unchanged.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageLevel(checked ? 1 : 0);
        }
    }

    // Hooks, each called after the controller's own state is updated.

    protected void onOpen(MediaRequest request) {
    }

    /**
     * Runs after preparing is set, buffering and error are cleared and the flags are refreshed, so
     * a loading view is already visible.
     */
    protected void onPreparing(MediaRequest request) {
    }

    /**
     * Runs after mPreparing is cleared and the flags are refreshed, and before the listener from
     * setOnPreparedListener.
     */
    protected void onPrepared() {
    }

    protected void onCompletion() {
    }

    /**
     * By now mError is set and loading is hidden; the error listener given to the controller runs
     * after this.
     */
    protected void onError(CharSequence message) {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /**
     * The default resets every collected selector; an override that skips super leaves the
     * selectors without their onReset call.
     */
    protected void onReset(boolean opening) {
        for (Selector selector : mSelectors) {
            selector.onReset();
        }
    }

    protected void onRelease(boolean opening) {
    }

    /**
     * Advertisement start and stop change no state and trigger no refresh.
     */
    protected void onAdvertisementStart() {
    }

    protected void onAdvertisementStop() {
    }

    /**
     * Runs after a refresh and before the full screen listener given to the controller.
     */
    protected void onFullScreenChanged(boolean fullScreen) {
    }

    /**
     * mBuffering already holds the new value and the flags have been refreshed.
     */
    protected void onBufferStateChanged(boolean buffering) {
    }

    /**
     * Passes the list and default id to every BitrateSelector, so an override must call super for
     * selectors to receive them. The audio, subtitle and caption hooks below follow the same
     * pattern.
     */
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultId) {
        for (Selector selector : mSelectors) {
            if (selector instanceof BitrateSelector) {
                ((BitrateSelector) selector).onBitrateLoaded(bitrates, defaultId);
            }
        }
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultId) {
        for (Selector selector : mSelectors) {
            if (selector instanceof AudioStreamSelector) {
                ((AudioStreamSelector) selector).onAudioStreamsLoaded(streams, defaultId);
            }
        }
    }

    protected void onSubtitleLoaded(List<DataType.IdLanguage> subtitles, int defaultId) {
        for (Selector selector : mSelectors) {
            if (selector instanceof SubtitleSelector) {
                ((SubtitleSelector) selector).onSubtitlesLoaded(subtitles, defaultId);
            }
        }
    }

    /**
     * Follows a refresh, so the CC flag already reflects hasClosedCaption.
     */
    protected void onClosedCaptionDetected(int channel) {
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).onClosedCaptionDetected(channel);
            }
        }
    }

    /**
     * Unlike detection, a switch triggers no refresh before the selectors are told.
     */
    protected void onClosedCaptionSwitched(int channel) {
        for (Selector selector : mSelectors) {
            if (selector instanceof ClosedCaptionSelector) {
                ((ClosedCaptionSelector) selector).onClosedCaptionSwitched(channel);
            }
        }
    }

    /**
     * A user changed a selector.
     */
    protected void onSelectorChanged(Selector selector) {
    }

    // MediaControl, delegated to the bound video view.

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // Setters are dropped while unbound, not stored, so configuration given before
        // onBindVideoView is lost.
        if (mVideoView != null) mVideoView.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        if (mVideoView != null) mVideoView.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder() {
        // Numeric getters report 0 while unbound.
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        if (mVideoView != null) mVideoView.setMediaEnabled(enabled);
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) mVideoView.setRequestHeaders(headers);
    }

    @Override
    public void setRequestTimeout(int connectionTimeout, int readTimeout, int readAllTimeout) {
        if (mVideoView != null) mVideoView.setRequestTimeout(connectionTimeout, readTimeout, readAllTimeout);
    }

    @Override
    public void setKeyRedirect(String url, String data) {
        // Both overloads forward unchanged; only the type of the data differs.
        if (mVideoView != null) mVideoView.setKeyRedirect(url, data);
    }

    @Override
    public void setKeyRedirect(String url, byte[] data) {
        if (mVideoView != null) mVideoView.setKeyRedirect(url, data);
    }

    /**
     * @throws NullPointerException also when no video view is bound.
     */
    @Override
    public void openMedia(MediaRequest request) throws NullPointerException {
        // Unlike the other methods, this one does not do nothing quietly: opening without a view
        // throws, with a message.
        if (mVideoView == null) {
            throw new NullPointerException("Controller is not bound to a video view.");
        }
        mVideoView.openMedia(request);
    }

    @Override
    public void restartMedia() {
        if (mVideoView != null) mVideoView.restartMedia();
    }

    @Override
    public void resumeMedia() {
        if (mVideoView != null) mVideoView.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        if (mVideoView != null) mVideoView.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) mVideoView.releaseMedia();
    }

    @Override
    public void seekTo(long milliseconds) {
        if (mVideoView != null) mVideoView.seekTo(milliseconds);
    }

    @Override
    public void toLive() {
        if (mVideoView != null) mVideoView.toLive();
    }

    @Override
    public void mute(boolean mute) {
        if (mVideoView != null) mVideoView.mute(mute);
    }

    @Override
    public boolean isMute() {
        return mVideoView != null && mVideoView.isMute();
    }

    @Override
    public boolean isPlaying() {
        // False while unbound, so togglePauseResume then chooses resume.
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        // Object getters give null while unbound, so callers must check.
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0L;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0L;
    }

    @Override
    public MultiCDNBytes[] getMultiCDNBytes() {
        return mVideoView != null ? mVideoView.getMultiCDNBytes() : null;
    }

    @Override
    public String getMultiCDNBytesString() {
        return mVideoView != null ? mVideoView.getMultiCDNBytesString() : null;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Deprecated
    @Override
    public void setRestartConditions(int conditions) {
        if (mVideoView != null) mVideoView.setRestartConditions(conditions);
    }

    @Override
    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int kbps) {
        if (mVideoView != null) mVideoView.setDefaultBandwidth(kbps);
    }

    @Override
    public void setDefaultBitrate(int kbps) {
        if (mVideoView != null) mVideoView.setDefaultBitrate(kbps);
    }

    @Override
    public int getBandwidth() {
        return mVideoView != null ? mVideoView.getBandwidth() : 0;
    }

    @Override
    public void setBandwidthRange(int minBitrate, int maxBitrate) {
        if (mVideoView != null) mVideoView.setBandwidthRange(minBitrate, maxBitrate);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mVideoView != null) mVideoView.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        if (mVideoView != null) mVideoView.setDefaultLanguage(language);
    }

    @Override
    public void setDefaultLanguage(String language, String languageName) {
        if (mVideoView != null) mVideoView.setDefaultLanguage(language, languageName);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (mVideoView != null) mVideoView.switchAudioStream(stream);
    }

    @Override
    public List<DataType.IdLanguage> getSubtitles() {
        return mVideoView != null ? mVideoView.getSubtitles() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentSubtitle() {
        return mVideoView != null ? mVideoView.getCurrentSubtitle() : null;
    }

    @Override
    public void switchSubtitle(DataType.IdLanguage subtitle) {
        if (mVideoView != null) mVideoView.switchSubtitle(subtitle);
    }

    @Override
    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    @Override
    public String getDebugInformation() {
        return mVideoView != null ? mVideoView.getDebugInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean on) {
        if (mVideoView != null) mVideoView.switchDebugMode(on);
    }

    @Override
    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        if (mVideoView != null) mVideoView.setDefaultClosedCaption(channel);
    }

    @Override
    public void switchClosedCaption(int channel) {
        if (mVideoView != null) mVideoView.switchClosedCaption(channel);
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        if (mVideoView != null) mVideoView.setFullScreen(fullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mVideoView != null) mVideoView.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mVideoView != null ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoView != null ? mVideoView.getVideoHeight() : 0;
    }

    @Override
    public void setPlaybackSpeed(double speed) {
        if (mVideoView != null) mVideoView.setPlaybackSpeed(speed);
    }

    @Override
    public double getPlaybackSpeed() {
        // While unbound, speed reads as 1.0, normal playback, whereas other numeric getters give
        // 0.
        return mVideoView != null ? mVideoView.getPlaybackSpeed() : 1.0d;
    }

    @Override
    public void setMediaDrmCallback(MediaDrmCallback callback) {
        if (mVideoView != null) mVideoView.setMediaDrmCallback(callback);
    }

    /**
     * The controller keeps the view's prepared, completion, error and full screen slots for
     * itself; a listener set here is called after the controller's hook.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Kept locally rather than forwarded, because the view's slot holds mEventsListener and
        // replacing it would stop the controller's state updates and hooks. It is stored even
        // while unbound, so it survives a later bind.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener listener) {
        // Forwarded directly, so the controller never sees these events, and a listener set while
        // unbound is lost.
        if (mVideoView != null) mVideoView.setOnID3DataStreamUpdateListener(listener);
    }

    @Override
    public void setOnCuePointEventListener(OnCuePointEventListener listener) {
        if (mVideoView != null) mVideoView.setOnCuePointEventListener(listener);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener listener) {
        if (mVideoView != null) mVideoView.setOnCodecInformationReadyListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener listener) {
        if (mVideoView != null) mVideoView.setOnRequestRestartListener(listener);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    @Override
    public void setOnAdStitcherUpdateListener(OnAdStitcherUpdateListener listener) {
        if (mVideoView != null) mVideoView.setOnAdStitcherUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener)
            throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) mVideoView.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long interval)
            throws NullPointerException, IllegalArgumentException {
        if (mVideoView != null) mVideoView.addOnPositionUpdateListener(listener, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (mVideoView != null) mVideoView.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) mVideoView.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int feature) {
        return mVideoView != null && mVideoView.checkExtraFeatures(feature);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) mVideoView.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mVideoView != null && mVideoView.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        if (mVideoView != null) mVideoView.setAdvertisement(advertisement);
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        // With a view, its result is returned as is.
        if (mVideoView != null) {
            return mVideoView.openAdvertisement(runnable);
        }
        // Without a view, the runnable still runs at once so the caller's continuation happens,
        // and false is returned.
        if (runnable != null) {
            runnable.run();
        }
        return false;
    }

    @Override
    public void resumeAdvertisement() {
        if (mVideoView != null) mVideoView.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        if (mVideoView != null) mVideoView.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        if (mVideoView != null) mVideoView.setMediaAnalytics(analytics);
    }

    @Override
    public List<DataType.IdThumbnail> getThumbnails() {
        return mVideoView != null ? mVideoView.getThumbnails() : null;
    }

    /**
     * Turns the player's events into the controller's state and hooks.
     */
    private class EventsListener extends WrappedCallback implements OnPreparedListener,
            OnCompletionListener, OnErrorListener, OnFullScreenChangedListener,
            Selector.OnSelectorChangeListener {

        @Override
        public void onOpen(MediaRequest request) {
            // Opening changes no state; the loading flag comes with onPreparing.
            VideoController.this.onOpen(request);
        }

        @Override
        public void onPreparing(MediaRequest request) {
            // New media clears the previous error, so the error view hides and the loading view
            // shows.
            mPreparing = true;
            mBuffering = false;
            mError = false;
            refreshComponents();
            VideoController.this.onPreparing(request);
        }

        @Override
        public void onPrepared() {
            // Buffering may still keep the loading flag on.
            mPreparing = false;
            refreshComponents();
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        }

        @Override
        public void onCompletion() {
            // No state changes; the refresh re-reads isMbr and hasClosedCaption from the view.
            refreshComponents();
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion();
            }
        }

        @Override
        public void onError(CharSequence message) {
            // An error overrides loading: preparing and buffering are cleared, and only the error
            // flag stays.
            mPreparing = false;
            mBuffering = false;
            mError = true;
            refreshComponents();
            VideoController.this.onError(message);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(message);
            }
        }

        @Override
        public void onFullScreenChanged(boolean fullScreen) {
            refreshComponents();
            VideoController.this.onFullScreenChanged(fullScreen);
            if (mOnFullScreenChangedListener != null) {
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
            }
        }

        @Override
        public void onResume(boolean user) {
            // The user flag is dropped; the hook takes no argument.
            VideoController.this.onResume();
        }

        @Override
        public void onPause(boolean user) {
            VideoController.this.onPause();
        }

        @Override
        public void onReset(boolean opening) {
            // mError is kept, so an error shown before the reset survives it.
            mPreparing = false;
            mBuffering = false;
            refreshComponents();
            VideoController.this.onReset(opening);
        }

        /**
         * An error stays shown after the release that follows it, until new media is opened.
         */
        @Override
        public void onRelease(boolean opening) {
            refreshComponents();
            VideoController.this.onRelease(opening);
        }

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            VideoController.this.onAdvertisementStart();
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            VideoController.this.onAdvertisementStop();
        }

        @Override
        public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int defaultId) {
            // Refreshed before the hook so the MBR flag reflects the view's bitrate state when
            // selectors get the list.
            refreshComponents();
            VideoController.this.onBitrateLoaded(bitrates, defaultId);
        }

        @Override
        public void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int defaultId) {
            // No refresh here, since no flag depends on audio streams.
            VideoController.this.onAudioStreamLoaded(streams, defaultId);
        }

        @Override
        public void onSubtitleLoaded(List<DataType.IdLanguage> subtitles, int defaultId) {
            VideoController.this.onSubtitleLoaded(subtitles, defaultId);
        }

        @Override
        public void onClosedCaptionDetected(int channel) {
            // The refresh lets the closed caption flag follow hasClosedCaption before selectors
            // hear of the channel.
            refreshComponents();
            VideoController.this.onClosedCaptionDetected(channel);
        }

        @Override
        public void onClosedCaptionSwitched(int channel) {
            VideoController.this.onClosedCaptionSwitched(channel);
        }

        @Override
        public void onBufferStateChanged(boolean buffering) {
            // Tracks the player's buffering; an error still keeps the loading flag off.
            mBuffering = buffering;
            refreshComponents();
            VideoController.this.onBufferStateChanged(buffering);
        }

        @Override
        public void onSelectorChanged(Selector selector) {
            VideoController.this.onSelectorChanged(selector);
        }
    }

    /**
     * Hands out one bit per component name; the same name always gets the same bit.
     */
    public static final class Flags {

        /**
         * Maps each name to its bit. Bits are handed out without gaps, so the map's size is also
         * the index of the next free bit.
         */
        private final Map<String, Integer> mFlags = new LinkedHashMap<>();

        /**
         * Package-private, so code outside this package uses the shared FLAGS.
         */
        Flags() {
        }

        /**
         * A repeated name gets its known bit back; a new one gets 1 << size, so the fifth name
         * gets 1 << 4 = 16. It is capped at 31 names, bits 1 through 1 << 30, because 1 << 31 is
         * the negative sign bit of an int; a 32nd name throws. It is synchronized so concurrent
         * registrations cannot take the same bit.
         */
        public synchronized int next(String name) {
            Integer flag = mFlags.get(name);
            if (flag == null) {
                if (mFlags.size() >= 31) {
                    throw new IllegalStateException("No flag left for " + name);
                }
                flag = 1 << mFlags.size();
                mFlags.put(name, flag);
            }
            return flag;
        }

        /**
         * @return the name's bit, 0 for a name never registered.
         */
        public synchronized int get(String name) {
            // 0 is never a registered bit, so it marks an unknown name without ambiguity.
            final Integer flag = mFlags.get(name);
            return flag != null ? flag : 0;
        }
    }

    /**
     * Passing false for animate makes the change immediate; setControllerState always passes
     * false.
     */
    public interface ControlBar {
        void show(boolean animate);

        void hide(boolean animate);
    }

    /**
     * onReset is called on every collected selector from the controller's onReset hook.
     */
    public interface Selector {
        void setOnSelectorChangeListener(OnSelectorChangeListener listener);

        void onReset();

        interface OnSelectorChangeListener {
            void onSelectorChanged(Selector selector);
        }
    }

    /**
     * Extends Selector, so besides taking the bitrate list it is reset and reports changes like
     * any selector.
     */
    public interface BitrateSelector extends Selector {
        /**
         * Automatic selection: id -1, no bitrate.
         */
        DataType.IdBitrate BITRATE_AUTO = new DataType.IdBitrate(-1, 0);

        /**
         * id is the default id carried by the player's bitrate event.
         */
        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int id);

        void setOnBitrateChangeListener(OnBitrateChangeListener listener);

        void setBitrateFilter(BitrateFilter filter);

        /**
         * @param displayMode 0 lists every bitrate, any other value one entry per resolution.
         * @param reverse     highest first.
         */
        void setBitrateDisplayMode(int displayMode, boolean reverse);

        interface OnBitrateChangeListener {
            /**
             * The listener wired by the controller passes the choice on to switchBitrate.
             */
            void onBitrateSelected(DataType.IdBitrate bitrate);
        }

        interface BitrateFilter {
            /**
             * @return true to keep the bitrate in the list.
             */
            boolean onFilter(DataType.IdBitrate bitrate);
        }
    }

    public interface AudioStreamSelector extends Selector {
        /**
         * Fed by onAudioStreamLoaded with the player's streams and default id; the wired listener
         * passes a pick to switchAudioStream.
         */
        void onAudioStreamsLoaded(List<DataType.IdLanguage> streams, int id);

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener listener);

        interface OnAudioStreamChangeListener {
            void onAudioStreamSelected(DataType.IdLanguage stream);
        }
    }

    public interface ClosedCaptionSelector extends Selector {
        /**
         * Both are called from the matching controller hooks with the channel the player reported;
         * a pick goes to switchClosedCaption.
         */
        void onClosedCaptionDetected(int channel);

        void onClosedCaptionSwitched(int channel);

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener listener);

        interface OnClosedCaptionChangeListener {
            void onClosedCaptionSelected(int channel);
        }
    }

    public interface SubtitleSelector extends Selector {
        /**
         * Fed by onSubtitleLoaded with the player's subtitles and default id; the wired listener
         * passes a pick to switchSubtitle.
         */
        void onSubtitlesLoaded(List<DataType.IdLanguage> subtitles, int id);

        void setOnSubtitleChangeListener(OnSubtitleChangeListener listener);

        interface OnSubtitleChangeListener {
            void onSubtitleSelected(DataType.IdLanguage subtitle);
        }
    }

    /**
     * Implementations turn a position in milliseconds into display text.
     */
    public interface MediaTimeFormat {
        /**
         * @param dvr the position is an offset behind the live edge.
         */
        CharSequence formatPosition(long milliseconds, boolean dvr);
    }
}
