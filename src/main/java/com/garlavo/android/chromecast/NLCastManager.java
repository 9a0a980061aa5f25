/*
 * Wraps the Google Cast framework behind one object that the app creates once and sets up with
 * init before anything else. init registers a session listener, a cast state listener and an
 * activity lifecycle callback, and each session start, resume, failure or end flows into
 * notifyConnectionChanged. That method attaches the remote player and progress listeners, notifies
 * the registered listener sets and starts or stops a status poll every minute. Playback, queue,
 * seek, track and caption calls all go through getCastSession, which returns a session only when
 * Cast is available and the caller is on the main thread. The intro overlay on the cast button is
 * tried whenever a device or button appears, until one is shown.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.interfaces.CastRemoteListenerImpl;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.interfaces.OnCastPlaybackStatusChangeListener;
import com.garlavo.android.chromecast.interfaces.OnCastVideoChangeListener;
import com.garlavo.android.chromecast.interfaces.SessionManagerListenerImpl;
import com.garlavo.android.chromecast.provider.NLCastActivityManager;
import com.garlavo.android.chromecast.provider.NLCastMediaTrack;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.provider.NLGlobalDataProvider;
import com.garlavo.android.chromecast.provider.NLMediaRouteActionProvider;
import com.garlavo.android.chromecast.provider.NLQueueDataProvider;
import com.garlavo.android.chromecast.provider.NLVideoMediaRouteDialogFactory;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteButton;
import com.garlavo.android.chromecast.utils.CastLogger;
import com.garlavo.android.chromecast.utils.CastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wrapper class for Google Cast. All operations like play new media,queue,
 * clear queue,seek,stop, all can be managed by this class.
 *
 */
public class NLCastManager {

    /**
     * Logger shared by every instance; most public entry points log their arguments through it.
     */
    private static final CastLogger LOGGER = CastLogger.create(NLCastManager.class);

    /**
     * Namespace of the custom message channel; sendMessage sends every caption, subtitle and audio
     * request on it.
     */
    public static final String S_NL_CAST_CHANNEL = "urn:x-cast:com.garlavo.cast.message";

    /**
     * Delay between status polls in milliseconds: 60 × 1000 = 60000, so one poll per minute while
     * connected.
     */
    private static final long CAST_CHECKING_TIME = 60 * 1000;

    private Context mAppContext;

    /**
     * Gate checked by notifyShowCaseView; while false no overlay is shown, and setting it back to
     * true retries at once if a device is already known.
     */
    private boolean isReadyForShowcaseView = true;

    /**
     * Static, so it is shared by all instances; init seeds it from CastUtil.isFtuShown, and once
     * it is true onCastDeviceDetected returns without posting anything.
     */
    private static boolean sHasShowCaseView = false;

    /**
     * Created lazily by getMediaRouteDialogFactory; the same factory is then handed to every menu
     * and custom cast button.
     */
    private NLVideoMediaRouteDialogFactory mMediaRouteDialogFactory;

    /**
     * Queue actions a UI may offer; getQueueButtonStatus returns the subset that fits the current
     * queue state.
     */
    public enum QueueButton {
        PLAY_NOW,
        PLAY_NEXT,
        ADD_TO_QUEUE
    }

    /**
     * Only logs; until init runs, mConfiguration is null, so isEnabled and isAvailable return
     * false and most calls return null or do nothing.
     */
    public NLCastManager() {
        LOGGER.info("!!!!!!!!!!!!!!!!!!!!!! GOOGLE CAST INSTANCE CREATED !!!!!!!!!!!!!!!!!!!!!!");
    }

    /**
     * Here a little note: ensure every operation will call in UI thread.
     */
    private NLCastConfiguration mConfiguration;

    /**
     * Stays null when Cast is disabled, Play services are missing or getSharedInstance throws in
     * init; isAvailable checks it, so every guarded call falls back to doing nothing.
     */
    private CastContext mCastContext;

    /**
     * Written only by mProgressListener; true when 1000 ms or less remain, for example total 60000
     * and current 59200 leave 800. A report of 0 of 0 also gives 0 and counts as completed.
     */
    private boolean isCompleted;

    /**
     * Written by mCastStateListener; every cast state except NO_DEVICES_AVAILABLE counts as
     * available, including states where a session is already connecting or connected.
     */
    private boolean isCastDeviceAvailable;

    /**
     * Registered on the Application in init. On each resume it calls super first and then
     * refreshes the queue menu item of the visible activity, so a screen that comes back shows the
     * item for the current connection state.
     */
    private final NLCastActivityManager mNLCastActivityManager = new NLCastActivityManager() {

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            invalidateOptionsMenu();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            super.onActivityPaused(activity);
        }
    };

    /**
     * Last status handed to playback listeners; it starts at 0 and is updated in
     * callPlaybackStatusChangeListener, so repeated status updates with the same player state are
     * not passed on.
     */
    private int mLastPlaybackStatus;

    @SuppressWarnings("deprecation")
    private final SessionManagerListener<CastSession> mMainSessionListener = new SessionManagerListenerImpl() {

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            super.onSessionStarted(castSession, s);
            notifyConnectionChanged(true);
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int error) {
            super.onSessionStartFailed(castSession, error);
            notifyConnectionChanged(false);
        }

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            super.onSessionEnded(castSession, error);
            notifyConnectionChanged(false);

        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            super.onSessionResumed(castSession, wasSuspended);
            notifyConnectionChanged(true);
        }

        @Override
        public void onSessionResumeFailed(CastSession castSession, int error) {
            super.onSessionResumeFailed(castSession, error);
            notifyConnectionChanged(false);
        }
    };

    /**
     * Attached to the remote media client when a session connects and detached when it ends, both
     * in notifyConnectionChanged; it turns raw client updates into the change events of this
     * class.
     */
    private final RemoteMediaClient.Listener mRemotePlayerListener = new CastRemoteListenerImpl() {

        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();
            // getPlaybackStatus returns PLAYER_STATE_IDLE when there is no client or no media
            // status, so losing the status reads as a change to idle.
            int currentStatus = getPlaybackStatus();
            if (mLastPlaybackStatus != currentStatus) {
                callPlaybackStatusChangeListener(currentStatus);
            }
        }

        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
            // A new NLCastProvider is built on every call, so items are compared by content id
            // rather than by object. Listeners fire when exactly one side is null, or both exist
            // with different ids: last "a" and new "b" fires, last "a" and new "a" does not, and
            // both null does nothing.
            NLCastProvider newMedia = getCastProvider();
            if (mLastProvider != null || newMedia != null) {
                if (mLastProvider != null && newMedia != null) {
                    if (!TextUtils.equals(newMedia.getContentId(), mLastProvider.getContentId())) {
                        callVideoChangeListener(newMedia, mLastProvider);
                    }
                } else {
                    callVideoChangeListener(newMedia, mLastProvider);
                }
            }
        }
    };

    /**
     * Besides keeping isCastDeviceAvailable current, each state with devices retries the intro
     * overlay through onCastDeviceDetected.
     */
    private final CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            isCastDeviceAvailable = (newState != CastState.NO_DEVICES_AVAILABLE);
            if (isCastDeviceAvailable) {
                onCastDeviceDetected();
            }
        }
    };

    /**
     * Registered with a 1000 ms interval by addProgressListener when a session connects. Only
     * positive values are stored, so mPosition and mDuration keep the last real values (or -1)
     * when the receiver reports 0.
     */
    private final RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long currentMs, long totalMs) {
            if (currentMs > 0) {
                mPosition = currentMs;
            }
            if (totalMs > 0) {
                mDuration = totalMs;
            }
            // Uses the raw values even when they were not stored, so completion is judged on the
            // latest report.
            isCompleted = ((totalMs - currentMs) <= 1000);
        }
    };

    /**
     * Created on the thread that first reports a connection in refreshCastStatus; all later posts
     * and removals use that thread's looper.
     */
    private Handler mCheckCastStatusHandler;
    /**
     * Each run asks the receiver for a fresh status and schedules the next run only from the
     * result callback. The chain stops when the session is gone, when getCastSession returns null
     * off the main thread, or when refreshCastStatus removes the pending run on disconnect.
     */
    private final Runnable mCastStatusChecker = new Runnable() {
        @Override
        public void run() {
            // isConnected goes through getCastSession, which needs the main thread, so the handler
            // must belong to the main looper for polling to continue.
            RemoteMediaClient remoteMediaClient = isConnected() ? getRemoteMediaClient() : null;
            if (remoteMediaClient != null) {
                // must be run in UI thread.
                remoteMediaClient.requestStatus().setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                    @Override
                    public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                        // Re-posting from inside the result keeps at most one request in flight; a
                        // reply that never arrives ends the polling until the next connection.
                        mCheckCastStatusHandler.postDelayed(mCastStatusChecker, CAST_CHECKING_TIME);
                    }
                });
            }
        }
    };

    /**
     * Held for callers through the getter and setter; nothing else in this class reads it.
     */
    private NLGlobalDataProvider mGlobalDataProvider;

    /**
     * -1 until the progress listener sees a positive position; afterwards it holds the last
     * positive one, also after a disconnect.
     */
    private long mPosition = -1;

    /**
     * -1 until the first positive duration report; like mPosition it is not cleared on disconnect.
     */
    private long mDuration = -1;

    /**
     * Synchronized sets: adding the same listener twice keeps one entry, and the call order is not
     * defined. Dispatch copies the set first, so a listener may add or remove listeners while
     * being called.
     */
    private final Set<OnCastConnectionChangeListener> mConnectionChangeListeners = Collections
            .synchronizedSet(new HashSet<OnCastConnectionChangeListener>());

    private final Set<OnCastVideoChangeListener> mVideoChangeListeners = Collections
            .synchronizedSet(new HashSet<OnCastVideoChangeListener>());

    private final Set<OnCastPlaybackStatusChangeListener> mPlaybackStatusChangeListeners = Collections
            .synchronizedSet(new HashSet<OnCastPlaybackStatusChangeListener>());

    /**
     * Order matters: the configuration is stored before checkRequired reads it, and it goes to
     * NLCastOptionsProvider before CastContext.getSharedInstance is called. checkRequired throws
     * outside the try block, so a bad configuration stops init before any Cast setup.
     */
    public void init(Context context, NLCastConfiguration configuration) {
        LOGGER.info("!!!!!!!!!!!!!!!!!!!!!!!!!!! INIT GOOGLE CAST !!!!!!!!!!!!!!!!!!!!!!!!!!!");
        // Keeps the application context rather than the given one, so the manager does not keep a
        // passed Activity alive; the Application cast further down relies on this.
        mAppContext = context.getApplicationContext();
        mConfiguration = configuration;
        // Restores whether the overlay was shown in an earlier run, so it is not offered again.
        sHasShowCaseView = CastUtil.isFtuShown(mAppContext);
        LOGGER.info("NLCastConfiguration:[{}]" + configuration);
        checkRequired();
        NLCastOptionsProvider.setCastConfiguration(configuration);
        // When Cast is disabled or Play services are missing nothing is registered and
        // mCastContext stays null, which makes isAvailable false for the whole life of the
        // manager.
        if (isEnabled() && isGooglePlayServicesAvailable()) {
            try {
                mCastContext = CastContext.getSharedInstance(mAppContext);
                // One logging listener is registered for video, playback and session events, so
                // all three kinds of events reach the log.
                NLCastLoggerListener logListener = new NLCastLoggerListener();
                addVideoChangeListener(logListener);
                addPlaybackStatusChangeListener(logListener);
                // addSessionManagerListener checks isAvailable, which only becomes true after
                // mCastContext is assigned above, so these calls must come after
                // getSharedInstance.
                addSessionManagerListener(logListener);
                addSessionManagerListener(mMainSessionListener);
                ((Application) mAppContext)
                        .registerActivityLifecycleCallbacks(mNLCastActivityManager);
                mCastContext.addCastStateListener(mCastStateListener);
                LOGGER.info("GoogleCast init finished correctly. [{}]", this);
            } catch (Exception e) {
                LOGGER.warn("GoogleCast init Failed. mCastContext = null");
            }
        } else {
            LOGGER.warn("GoogleCast is NOT available !!!!!!!!!");
        }
    }

    /**
     * Throws NullPointerException when no expanded controller activity is set, and also when the
     * playlist is enabled without a queue list activity. A missing queue list activity with the
     * playlist disabled only logs a warning.
     */
    private void checkRequired() {
        if (mConfiguration.getVideoControllerActivity() == null) {
            throw new NullPointerException(
                    "You forgot set the ExpandedController activity class, set it in NLCastConfiguration when init Google Cast.");
        }
        if (mConfiguration.getPlaylistViewActivity() == null) {
            if (mConfiguration.isEnablePlaylist()) {
                throw new NullPointerException(
                        "You forgot set the QueueList Activity class, set it in NLCastConfiguration when init Google Cast.");
            } else {
                LOGGER.warn(
                        "the QueueList Activity class is NOT set !!!!!, can you make sure you will NEVER enable Cast Queue function in this project, if you maybe enable Queue function, you must set this Activity class now, with method NLCastConfiguration.setQueueListViewActivity()");
            }
        }
    }

    /**
     * Same id that isCastFromThisDevice compares with the receiver's appdata.
     */
    public String getDeviceId() {
        return CastUtil.getDeviceId(mAppContext);
    }

    public NLGlobalDataProvider getGlobalDataProvider() {
        return mGlobalDataProvider;
    }

    public void setGlobalDataProvider(NLGlobalDataProvider provider) {
        mGlobalDataProvider = provider;
    }

    public CastContext getCastContext() {
        return mCastContext;
    }

    public NLCastConfiguration getCastConfiguration() {
        return mConfiguration;
    }

    /**
     * False also when called off the main thread, because getCastSession then returns null.
     */
    public boolean isConnected() {
        CastSession castSession = getCastSession();
        return castSession != null && castSession.isConnected();
    }

    /**
     * False before init, since mConfiguration is still null then.
     */
    public boolean isEnabled() {
        return mConfiguration != null && mConfiguration.isEnableChromeCast();
    }

    /**
     * Checked by nearly every Cast call; all three parts must hold, so a failed init keeps it
     * false even with Cast enabled.
     */
    public boolean isAvailable() {
        return isEnabled() && isGooglePlayServicesAvailable() && mCastContext != null;
    }

    public boolean isVideoCompleted() {
        return isCompleted;
    }

    public boolean checkGooglePlayServices(Activity activity) {
        return checkGooglePlayServices(activity, false);
    }

    public boolean checkGooglePlayServices(Activity activity, boolean isForceUpdate) {
        // When Cast is disabled it returns true without checking. With isForceUpdate it returns
        // isSuccessful() of the task from makeGooglePlayServicesAvailable as of this call, which
        // is true only if the task has already succeeded. Otherwise the check is left to CastUtil.
        return !isEnabled() ? true : (isForceUpdate ? GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity).isSuccessful() : CastUtil.checkGooglePlayServices(activity));
    }

    public boolean isCastingVideo() {
        if (isAvailable() && isConnected()) {
            MediaInfo mediaInfo = getMediaInfo();
            // Counts as casting only when the loaded media carries custom data and the player is
            // not idle; media loaded by a sender that sent no custom data returns false.
            return mediaInfo != null && mediaInfo.getCustomData() != null && (MediaStatus.PLAYER_STATE_IDLE != getPlaybackStatus());
        }
        LOGGER.info("isCasting return -> false. isAvailable(): {}, isConnected():{}", isAvailable(), isConnected());
        return false;
    }

    /**
     * Matches contentId against appdata.id in the media's custom data. For example, "42" with
     * appdata {"id":"42"} while playing gives true, and the same item when idle gives false. A
     * null contentId always gives false.
     */
    public boolean isCasting(String contentId) {
        boolean result = false;
        if (contentId != null) {
            JSONObject customData = getCustomData();
            JSONObject appdata = customData == null ? null : customData.optJSONObject("appdata");
            result = appdata != null && TextUtils.equals(contentId, appdata.optString("id")) && (MediaStatus.PLAYER_STATE_IDLE != getPlaybackStatus());
        }
        return result;
    }

    public boolean isCastDeviceAvailable() {
        return isCastDeviceAvailable;
    }

    /**
     * Compares loopers; getCastSession uses this to give out a session only on the main thread.
     */
    private boolean checkMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Posts to a Handler of the calling thread, so the check runs after the current message, such
     * as a menu setup in progress, has finished. The flag is tested before posting and again
     * inside the lock, so several posts show at most one overlay.
     */
    protected void onCastDeviceDetected() {

        if (!sHasShowCaseView) {
            LOGGER.info("CastManger onCastDeviceDetected. notify handler.");
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (Runnable.class) {
                        if (!sHasShowCaseView) {
                            LOGGER.info("notifyShowCaseView. sHasShowCaseView: false. need show.");
                            // The result of the attempt is stored, so a failed attempt (no visible
                            // activity, button not yet laid out) leaves the flag false and a later
                            // device or button event tries again.
                            sHasShowCaseView = notifyShowCaseView();
                            if (sHasShowCaseView) {
                                LOGGER.info("notifyShowCaseView. show successfully, set sHasShowCaseView be true");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Prefers the cast menu item recorded for the visible activity; without one it looks for a
     * view with id m_cast_panel that is a MediaRouteButton. Returns true only if an overlay was
     * actually shown.
     */
    protected boolean notifyShowCaseView() {
        boolean success = false;
        Activity activity = mNLCastActivityManager.getVisibleActivity();
        LOGGER.info("notifyShowCaseView. activity:{}", activity);

        if (isReadyForShowcaseView && activity != null) {
            String titleText = getString(R.string.nl_cast_showcase);
            MenuItem castDeviceMenuItem = mNLCastActivityManager.getVisibleActivityCastMenu();
            if (castDeviceMenuItem != null) {
                success = showCaseView(activity, castDeviceMenuItem,
                        mConfiguration.getShowcaseOverlayColorResId(), titleText);
                LOGGER.info("showCaseView(using menu item). success?:{}", success);
            } else {
                // using by custom cast button.
                View rootView = activity.findViewById(R.id.m_cast_panel);
                // instanceof already fails for null, so only a MediaRouteButton gets this far.
                if (rootView != null && rootView instanceof MediaRouteButton) {
                    if (rootView.isEnabled()
                            && rootView.getVisibility() == View.VISIBLE) {
                        success = showCaseView(activity, ((MediaRouteButton) rootView),
                                mConfiguration.getShowcaseOverlayColorResId(), titleText
                        );
                    } else {
                        LOGGER.info(
                                "showCaseView [the view ({}) is not enabled or not VISIBLE]",
                                rootView
                        );
                    }
                }
                LOGGER.info("showCaseView(using custom cast button). success?:{}", success);
            }

        } else {
            LOGGER.info("notifyShowCaseView. context:{}, isReadyForShowcaseView:{}", activity, isReadyForShowcaseView);
            LOGGER.info("notifyShowCaseView returned false");
        }

        return success;
    }

    public String getString(@StringRes int resId) {
        return NLCastTextProvider.getInstance().getString(mAppContext, resId);
    }

    /**
     * Requires a visible menu item whose action view has been laid out with a nonzero size;
     * otherwise it returns false and the caller may retry later. setSingleTime asks the Cast
     * framework to show this overlay only once.
     */
    protected boolean showCaseView(Activity activity, MenuItem castDeviceMenuItem, @ColorRes int colorResId, String titleText) {
        if (activity != null && castDeviceMenuItem != null && castDeviceMenuItem.isVisible()
                && titleText != null
                && castDeviceMenuItem.getActionView() != null
                && castDeviceMenuItem.getActionView().getWidth() > 0
                && castDeviceMenuItem.getActionView().getHeight() > 0
                ) {
            IntroductoryOverlay mIntroductoryOverlay = new IntroductoryOverlay
                    .Builder(activity, castDeviceMenuItem)
                    .setTitleText(titleText)
                    .setButtonText(getString(R.string.nl_cast_showcasebutton))
                    .setOverlayColor(colorResId)
                    .setSingleTime()
                    .build();
            mIntroductoryOverlay.show();
            return true;
        }
        return false;
    }

    /**
     * Same overlay for a custom button; it requires the button to be visible and measured, since a
     * zero width or height means it has not been laid out yet.
     */
    protected boolean showCaseView(Activity activity, MediaRouteButton customView, @ColorRes int colorResId, String titleText) {
        if (activity != null && customView != null && customView.getVisibility() == View.VISIBLE
                && titleText != null
                && customView.getWidth() > 0
                && customView.getHeight() > 0) {
            IntroductoryOverlay mIntroductoryOverlay = new IntroductoryOverlay
                    .Builder(activity, customView)
                    .setTitleText(titleText)
                    .setButtonText(getString(R.string.nl_cast_showcasebutton))
                    .setOverlayColor(colorResId)
                    .setSingleTime()
                    .build();
            mIntroductoryOverlay.show();
            return true;
        }
        return false;
    }

    public boolean isReadyForShowcaseView() {
        return isReadyForShowcaseView;
    }

    /**
     * Lets a screen hold off the overlay and release it later; releasing it while a device is
     * known runs onCastDeviceDetected again.
     */
    public void setReadyForShowcaseView(boolean ready) {
        isReadyForShowcaseView = ready;
        //if isCastStarted and got showcase notify first, then run again to show
        if (ready && isCastDeviceAvailable) {
            onCastDeviceDetected();
        }
    }

    /**
     * Fetched through getInstance on each call; all queue helpers below read from this provider.
     */
    public NLQueueDataProvider getQueueDataProvider() {
        return NLQueueDataProvider.getInstance(mAppContext);
    }

    /**
     * Empties the queue provider only; no request is sent to the receiver.
     */
    public void clearQueue() {
        NLQueueDataProvider dataProvider = getQueueDataProvider();

        // Removing all items from the queue.
        dataProvider.removeAll();
    }

    public boolean isQueueDetached() {
        return getQueueDataProvider().isQueueDetached();
    }

    public int getQueueCount() {
        return getQueueDataProvider().getCount();
    }

    public int getCurrentQueueItemId() {
        return getQueueDataProvider().getCurrentItemId();
    }

    public List<MediaQueueItem> getQueueItems() {
        return getQueueDataProvider().getItems();
    }

    /**
     * Null when there is no session, which also covers Cast being unavailable and callers off the
     * main thread.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastSession castSession = getCastSession();
        return castSession == null ? null : castSession.getRemoteMediaClient();
    }

    /**
     * Wraps the media info in a new provider on every call, so two calls return different objects
     * for the same media.
     */
    public NLCastProvider getCastProvider() {
        MediaInfo mediaInfo = getMediaInfo();
        return (mediaInfo == null ? null : new NLCastProvider(mediaInfo));
    }

    public MediaInfo getMediaInfo() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        return remoteMediaClient == null ? null : remoteMediaClient.getMediaInfo();
    }

    public JSONObject getCustomData() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        MediaInfo mediaInfo = remoteMediaClient == null ? null : remoteMediaClient.getMediaInfo();
        return mediaInfo != null ? mediaInfo.getCustomData() : null;
    }

    /**
     * Returns null, rather than failing, when Cast is unavailable or the caller is off the main
     * thread; every command built on it then does nothing.
     */
    @Nullable
    public CastSession getCastSession() {
        if (isAvailable() && checkMainThread()) {
            SessionManager sessionManager = mCastContext.getSessionManager();
            return sessionManager != null ? sessionManager.getCurrentCastSession() : null;
        }

        return null;
    }

    public CastDevice getCastDevice() {
        if (isAvailable()) {
            CastSession castSession = getCastSession();
            return castSession != null ? castSession.getCastDevice() : null;
        }
        return null;
    }

    public String getDeviceName() {
        if (isAvailable()) {
            CastDevice device = getCastDevice();
            return device != null ? device.getFriendlyName() : null;
        }
        return null;
    }

    /**
     * Value kept by the progress listener; -1 if no positive position was ever reported.
     */
    public long getLastValidPosition() {
        return mPosition;
    }

    public long getLastValidDuration() {
        return mDuration;
    }

    /**
     * A set is used, so registering the same listener twice has no extra effect.
     */
    public void addConnectionChangeListener(OnCastConnectionChangeListener listener) {
        mConnectionChangeListeners.add(listener);
    }

    public void removeConnectionChangeListener(OnCastConnectionChangeListener listener) {
        mConnectionChangeListeners.remove(listener);
    }

    public void addVideoChangeListener(OnCastVideoChangeListener listener) {
        mVideoChangeListeners.add(listener);
    }

    public void removeVideoChangeListener(OnCastVideoChangeListener listener) {
        mVideoChangeListeners.remove(listener);
    }

    public void addPlaybackStatusChangeListener(OnCastPlaybackStatusChangeListener listener) {
        mPlaybackStatusChangeListeners.add(listener);
    }

    public void removePlaybackStatusChangeListener(OnCastPlaybackStatusChangeListener listener) {
        mPlaybackStatusChangeListeners.remove(listener);
    }

    public void playNow(NLCastProvider castProvider) {
        playNow(castProvider, null);
    }

    /**
     * Without the playlist the media is loaded directly. With it there are three cases. A
     * detached, non-empty queue is rebuilt with the new item and loaded starting at the old count,
     * e.g. 3 items in slots 0 to 2 start at slot 3. An empty queue loads just the new item at slot
     * 0. Otherwise the item is inserted before the current item and starts playing.
     */
    public void playNow(NLCastProvider castProvider, ResultCallback<RemoteMediaClient.MediaChannelResult> callback) {
        LOGGER.info("playNow [castProvider:{}]", castProvider);
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // Missing media or no client: it logs and returns without invoking the callback.
        if (castProvider == null || remoteMediaClient == null) {
            LOGGER.error("playNow ERROR [castProvider:{}, remoteMediaClient:{}]", castProvider, remoteMediaClient);
            return;
        }
        if (isEnablePlaylist()) {
            MediaQueueItem[] mediaQueueItems = new MediaQueueItem[1];
            // Autoplay is on and the receiver may start loading the item 20 seconds before it is
            // reached.
            mediaQueueItems[0] = new MediaQueueItem.Builder(castProvider.getMediaInfo())
                    .setAutoplay(true)
                    .setPreloadTime(20)
                    .build();
            if (isQueueDetached() && getQueueCount() > 0) {
                mediaQueueItems = CastUtil.rebuildQueueAndAppend(getQueueItems(), mediaQueueItems[0]);
                remoteMediaClient
                        .queueLoad(
                                mediaQueueItems,
                                getQueueCount(),
                                MediaStatus.REPEAT_MODE_REPEAT_OFF,
                                null
                        )
                        .setResultCallback(callback);
            } else {
                if (getQueueCount() == 0) {
                    remoteMediaClient
                            .queueLoad(
                                    mediaQueueItems,
                                    0,
                                    MediaStatus.REPEAT_MODE_REPEAT_OFF,
                                    null
                            )
                            .setResultCallback(callback);

                } else {
                    remoteMediaClient
                            .queueInsertAndPlayItem(
                                    mediaQueueItems[0],
                                    getCurrentQueueItemId(),
                                    null
                            )
                            .setResultCallback(callback);
                }
            }

        } else {
            remoteMediaClient
                    .load(castProvider.getMediaInfo())
                    .setResultCallback(callback);
        }
    }

    /**
     * Uses the same rebuild and empty-queue branches as playNow, but on a live queue it appends at
     * the end instead of playing. It does not check isEnablePlaylist and passes no result
     * callback. True means the request was sent, not that the receiver accepted it.
     */
    public boolean addToQueue(NLCastProvider castProvider) {
        LOGGER.info("addToQueue [castProvider:{}]", castProvider);
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (castProvider == null || remoteMediaClient == null) {
            LOGGER.error("addToQueue ERROR [castProvider:{}, remoteMediaClient:{}]", castProvider, remoteMediaClient);
            return false;
        }

        MediaQueueItem[] mediaQueueItems = new MediaQueueItem[1];
        mediaQueueItems[0] = new MediaQueueItem.Builder(castProvider.getMediaInfo())
                .setAutoplay(true)
                .setPreloadTime(20)
                .build();
        if (isQueueDetached() && getQueueCount() > 0) {
            mediaQueueItems = CastUtil.rebuildQueueAndAppend(getQueueItems(), mediaQueueItems[0]);
            remoteMediaClient
                    .queueLoad(
                            mediaQueueItems,
                            getQueueCount(),
                            MediaStatus.REPEAT_MODE_REPEAT_OFF,
                            null
                    );
        } else {
            if (getQueueCount() == 0) {
                remoteMediaClient
                        .queueLoad(
                                mediaQueueItems,
                                0,
                                MediaStatus.REPEAT_MODE_REPEAT_OFF,
                                null
                        );
            } else {
                remoteMediaClient
                        .queueAppendItem(
                                mediaQueueItems[0],
                                null
                        );
            }
        }
        return true;
    }

    /**
     * Refuses a detached queue, matching getQueueButtonStatus. An empty queue loads just this
     * item; a current item in the last slot gets it appended. Otherwise it is inserted before the
     * item after the current one: ids [5, 8, 9] with 8 current at slot 1 insert before id 9.
     */
    public boolean playNext(NLCastProvider castProvider) {
        LOGGER.info("playNext [castProvider:{}]", castProvider);

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (castProvider == null || isQueueDetached() || remoteMediaClient == null) {
            LOGGER.error("playNext ERROR [castProvider:{}, isQueueDetached:{}, remoteMediaClient:{}]",
                    castProvider,
                    isQueueDetached(),
                    remoteMediaClient
            );
            return false;
        }
        MediaQueueItem queueItem = new MediaQueueItem.Builder(castProvider.getMediaInfo())
                .setAutoplay(true)
                .setPreloadTime(20)
                .build();
        MediaQueueItem[] mediaQueueItems = new MediaQueueItem[1];
        mediaQueueItems[0] = queueItem;
        if (getQueueCount() == 0) {
            remoteMediaClient
                    .queueLoad(
                            mediaQueueItems,
                            0,
                            MediaStatus.REPEAT_MODE_REPEAT_OFF,
                            null
                    );

        } else {
            NLQueueDataProvider queueDataProvider = getQueueDataProvider();
            int curPosition = queueDataProvider
                    .getPositionByItemId(queueDataProvider.getCurrentItemId());
            // The current item sits in the last slot, so there is no following item to insert
            // before.
            if (curPosition == queueDataProvider.getCount() - 1) {
                // We are the current item index, add queue item to end of play queue

                remoteMediaClient
                        .queueAppendItem(
                                queueItem,
                                null
                        );
            } else {
                // Queue item to the next playing item
                int afterItemId = queueDataProvider
                        .getItem(curPosition + 1).getItemId();
                remoteMediaClient
                        .queueInsertItems(
                                mediaQueueItems,
                                afterItemId,
                                null
                        );
            }

        }

        return true;
    }

    /**
     * Without a client it only logs and the callback is not called; the position is in
     * milliseconds, as the Cast client's seek expects.
     */
    public void seek(long position, ResultCallback<RemoteMediaClient.MediaChannelResult> callback) {
        LOGGER.info("seek [position:{}]", position);

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient == null) {
            LOGGER.error("seek ERROR [remoteMediaClient:{}]", remoteMediaClient);
        } else {
            remoteMediaClient
                    .seek(position)
                    .setResultCallback(callback);
        }
    }

    /**
     * A detached queue allows only PLAY_NOW, since playNext refuses it and playNow rebuilds the
     * queue; otherwise all three actions are offered.
     */
    public QueueButton[] getQueueButtonStatus() {
        QueueButton[] flags = isQueueDetached() ? new QueueButton[]{QueueButton.PLAY_NOW} : new QueueButton[]{QueueButton.PLAY_NOW, QueueButton.PLAY_NEXT, QueueButton.ADD_TO_QUEUE};
        return flags;
    }

    /**
     * Reads deviceType from the appdata of the playing media; absent appdata or key gives false.
     */
    public boolean isCastFromAndroid() {
        JSONObject appdata = getAppData();
        return appdata != null && "Android".equals(appdata.optString("deviceType", null));
    }

    /**
     * True only when appdata.deviceId equals this device's id; a missing id on either side gives
     * false.
     */
    public boolean isCastFromThisDevice() {
        JSONObject appdata = getAppData();
        if (appdata != null) {
            String deviceId = CastUtil.getDeviceId(mAppContext);
            String deviceIdInReceiver = appdata.optString("deviceId", null);
            if (deviceId != null && deviceId.equals(deviceIdInReceiver)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the appdata object nested in the media's custom data, or null when not connected or
     * when any level is missing.
     */
    protected JSONObject getAppData() {
        if (isConnected()) {
            MediaInfo mediaInfo = getMediaInfo();
            if (mediaInfo != null) {
                JSONObject customData = mediaInfo.getCustomData();
                if (customData != null) {
                    return customData.optJSONObject("appdata");
                }
            }
        }
        return null;
    }

    /**
     * Updates arrive every 1000 ms; with no client the listener is not registered and nothing
     * remembers it for later.
     */
    public void addProgressListener(RemoteMediaClient.ProgressListener listener) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.addProgressListener(listener, 1000);
        }
    }

    public void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.removeProgressListener(listener);
        }
    }

    /**
     * Presentation displays need API 17 (JELLY_BEAN_MR1), so older systems always get false. True
     * only when the system media router has a live video route selected whose presentation display
     * is valid, i.e. the screen is being mirrored.
     */
    public boolean isSystemScreenMirrorValid() {
        boolean valid = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaRouter mediaRouter = (MediaRouter) mAppContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            MediaRouter.RouteInfo routeInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            Display presentationDisplay = routeInfo == null ? null : routeInfo.getPresentationDisplay();
            if (presentationDisplay != null && presentationDisplay.isValid()) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * No-op while Cast is unavailable; init relies on this check passing only after mCastContext
     * is set.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        if (isAvailable()) {
            mCastContext
                    .getSessionManager()
                    .addSessionManagerListener(listener, CastSession.class);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        if (isAvailable()) {
            mCastContext
                    .getSessionManager()
                    .removeSessionManagerListener(listener, CastSession.class);
        }
    }

    public void setupMediaRouterButton(Activity activity, Menu menu) {
        setupMediaRouterButton(activity, menu, true);
    }

    /**
     * Call from the activity's menu creation. It titles or removes the queue item by the playlist
     * setting, styles and wires the cast item, gives it the shared dialog factory, records the
     * activity and menu for the overlay and retries the overlay. Nothing is changed while Cast is
     * unavailable.
     */
    public void setupMediaRouterButton(Activity activity, Menu menu, boolean whiteButtonStyle) {
        LOGGER.info("addMediaRouterButton. activity: {}, menu:{}", activity, menu);
        if (isAvailable()) {

            MenuItem showQueueMenuItem = menu.findItem(R.id.action_show_queue);
            if (showQueueMenuItem != null) {
                if (mConfiguration.isEnablePlaylist()) {
                    showQueueMenuItem.setTitle(getString(R.string.nl_cast_menushowqueue));
                } else {
                    // With the playlist disabled the queue item is removed from the menu, not just
                    // hidden, so onPrepareOptionsMenu later finds nothing to toggle.
                    menu.removeItem(R.id.action_show_queue);
                }
            }

            MenuItem mediaMenuItem = menu.findItem(R.id.media_route_menu_item);
            if (mediaMenuItem != null) {
                mediaMenuItem.setTitle(getString(R.string.nl_cast_menumediaroute));
                MediaRouteActionProvider mediaRouteActionProvider =
                        (MediaRouteActionProvider) MenuItemCompat
                                .getActionProvider(mediaMenuItem);
                if (mediaRouteActionProvider != null) {
                    // The button style can only be set on this class's own provider; other
                    // providers keep their default style.
                    if (mediaRouteActionProvider instanceof NLMediaRouteActionProvider) {
                        ((NLMediaRouteActionProvider) mediaRouteActionProvider).setCastButtonStyle(whiteButtonStyle);
                    }
                    MenuItem mediaRouteButton =
                            CastButtonFactory
                                    .setUpMediaRouteButton(mAppContext,
                                            menu,
                                            R.id.media_route_menu_item);
                    // The dialog factory, the activity record and the overlay attempt happen only
                    // when the framework returned a set-up button.
                    if (mediaRouteButton != null) {
                        mediaRouteActionProvider.setDialogFactory(getMediaRouteDialogFactory());
                        mNLCastActivityManager.setActivityMenuItem(activity, menu);
                        onCastDeviceDetected();
                    }
                }
            }
        }
    }

    public NLMediaRouteButton addMediaRouterButton(Context context, ViewGroup parent) {
        return addMediaRouterButton(context, parent, R.layout.cast_custom_remote_button, true);
    }

    public NLMediaRouteButton addMediaRouterButton(Context context, ViewGroup parent, boolean whiteButtonStyle) {
        return addMediaRouterButton(context, parent, R.layout.cast_custom_remote_button, whiteButtonStyle);
    }

    /**
     * Inflates the layout without attaching it, looks for the first NLMediaRouteButton in it and,
     * only if one is found, wires it up and adds the whole inflated view to parent. Returns null
     * and adds nothing when parent is null, Cast is unavailable or the layout has no such button.
     */
    public NLMediaRouteButton addMediaRouterButton(Context context, ViewGroup parent, @LayoutRes int customBtnLayoutId, boolean whiteButtonStyle) {
        NLMediaRouteButton castControlBar = null;
        if (parent != null && isAvailable()) {
            View view = LayoutInflater.from(context).inflate(customBtnLayoutId, parent, false);
            castControlBar = findCastControlBar(view);
            if (castControlBar != null) {
                castControlBar.setCastButtonStyle(whiteButtonStyle);
                CastButtonFactory.setUpMediaRouteButton(mAppContext, castControlBar);
                castControlBar.setDialogFactory(getMediaRouteDialogFactory());
                parent.addView(view);
            }
        }

        return castControlBar;
    }

    /**
     * Depth first, returning the first match. A child is looked into when it is a ViewGroup or
     * an NLMediaRouteButton.
     */
    protected NLMediaRouteButton findCastControlBar(View rootView) {
        if (rootView == null) {
            return null;
        } else if (rootView instanceof NLMediaRouteButton) {
            return ((NLMediaRouteButton) rootView);
        } else if (rootView instanceof ViewGroup) {
            int count = ((ViewGroup) rootView).getChildCount();
            if (count <= 0) {
                return null;
            }

            View childView;
            NLMediaRouteButton view;
            for (int i = 0; i < count; i++) {
                childView = ((ViewGroup) rootView).getChildAt(i);
                if (childView instanceof ViewGroup || childView instanceof NLMediaRouteButton) {
                    view = findCastControlBar(childView);
                    if (view != null) {
                        return view;
                    }
                }

            }
        }

        return null;
    }

    /**
     * Kept here and pushed into the dialog factory, so a factory created later starts with the
     * same value.
     */
    private boolean isEnableCastControllerActivity = false;

    public boolean isEnableCastControllerActivity() {
        return isEnableCastControllerActivity;
    }

    /**
     * Goes through getMediaRouteDialogFactory, which reads mConfiguration, so init must have run
     * first.
     */
    public void setEnableCastControllerActivity(boolean enableCastControllerActivity) {
        isEnableCastControllerActivity = enableCastControllerActivity;
        getMediaRouteDialogFactory().setEnableCastControllerActivity(enableCastControllerActivity);
    }

    /**
     * The volume control setting is read from the configuration only once, when the factory is
     * first created; later configuration changes do not reach it.
     */
    public NLVideoMediaRouteDialogFactory getMediaRouteDialogFactory() {
        if (mMediaRouteDialogFactory == null) {
            mMediaRouteDialogFactory = new NLVideoMediaRouteDialogFactory();
            mMediaRouteDialogFactory.setEnableVolumeControl(mConfiguration.isEnableVolumeControl());
            mMediaRouteDialogFactory.setEnableCastControllerActivity(isEnableCastControllerActivity);
            LOGGER.info("getMediaRouteDialogFactory: " + mMediaRouteDialogFactory);
        }

        return mMediaRouteDialogFactory;
    }

    public boolean onDispatchVolumeKeyEvent(KeyEvent event) {
        LOGGER.info("onDispatchVolumeKeyEvent. event:{}", event);
        // False when Cast is unavailable; otherwise the result of the Cast framework's pre-Jelly
        // Bean volume key handling is returned.
        return isAvailable() && mCastContext.onDispatchVolumeKeyEventBeforeJellyBean(event);
    }

    /**
     * Handles only the show-queue item, opening the configured queue list activity from the
     * visible activity; any other item, or no visible activity, returns false so the caller can
     * handle it.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        LOGGER.info("onOptionsItemSelected. menuItem:{}", menuItem);
        Activity activity = mNLCastActivityManager.getVisibleActivity();
        if (activity != null && menuItem != null) {
            int menuId = menuItem.getItemId();
            if (R.id.action_show_queue == menuId) {
                activity.startActivity(new Intent(activity, mConfiguration.getPlaylistViewActivity()));
                return true;
            }
        }

        return false;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        LOGGER.info("onPrepareOptionsMenu. menu:{}", menu);
        MenuItem showQueueMenuItem = menu == null ? null : menu.findItem(R.id.action_show_queue);
        if (showQueueMenuItem != null) {
            // The queue item shows only while connected and with the playlist enabled.
            showQueueMenuItem.setVisible(isConnected() && mConfiguration.isEnablePlaylist());
        }
    }

    /**
     * Called on each activity resume and each connection change, so the visible screen's queue
     * item follows the connection state.
     */
    private void invalidateOptionsMenu() {
        onPrepareOptionsMenu(mNLCastActivityManager.getVisibleActivityMenu());
    }

    public boolean isEnablePlaylist() {
        // Reads the configuration directly, so it fails with a null configuration before init.
        return mConfiguration.isEnablePlaylist();
    }

    public boolean addMiniController(Activity activity, @IdRes int miniControllerContainerId) {
        // The found view is cast to ViewGroup; a null result is passed on and makes the call
        // return false.
        return addMiniController(activity, (ViewGroup) activity.findViewById(miniControllerContainerId));
    }

    public boolean addMiniController(Activity activity, ViewGroup miniControllerContainer) {
        return addMiniController(activity, miniControllerContainer, mConfiguration.getMiniControllerLayoutId());
    }

    /**
     * Inflates the layout into the container and adds it; a layout id of 0, a null activity or
     * container, or Cast being unavailable returns false. Each successful call adds one more view.
     */
    public boolean addMiniController(Activity activity, ViewGroup miniControllerContainer, @LayoutRes int miniControllerLayoutRes) {
        boolean result = false;
        if (isAvailable() && activity != null && miniControllerContainer != null && miniControllerLayoutRes != 0) {
            View miniControllerView = activity.getLayoutInflater().inflate(miniControllerLayoutRes, miniControllerContainer, false);
            miniControllerContainer.addView(miniControllerView);
            result = true;
        }

        return result;
    }

    public boolean removeMiniController(Activity activity, @IdRes int miniControllerContainerId) {
        return removeMiniController(activity, (ViewGroup) activity.findViewById(miniControllerContainerId));
    }

    public boolean removeMiniController(Activity activity, ViewGroup miniControllerContainer) {
        boolean result = false;
        if (activity != null && miniControllerContainer != null) {
            // Clears every child of the container, not only views added by addMiniController.
            miniControllerContainer.removeAllViews();
            result = true;
        }

        return result;
    }

    public int getPlaybackStatus() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();

        // PLAYER_STATE_IDLE doubles as the value for no client or no status, so callers cannot
        // tell idle from disconnected.
        return remoteMediaClient != null
                && remoteMediaClient.getMediaStatus() != null
                ? remoteMediaClient.getMediaStatus().getPlayerState()
                : MediaStatus.PLAYER_STATE_IDLE;

    }

    public int getIdleReason() {
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        // IDLE_REASON_NONE is returned when there is no client or no status.
        return remoteMediaClient != null
                && remoteMediaClient.getMediaStatus() != null
                ? remoteMediaClient.getMediaStatus().getIdleReason()
                : MediaStatus.IDLE_REASON_NONE;
    }

    /**
     * This method just disconnect Cast Session but not "Close Cast"
     */
    public void disconnect() {
        LOGGER.info("disconnect() called");
        // Goes through the support MediaRouter instead of the CastContext, so it runs even when
        // isAvailable is false; unselecting the route with the DISCONNECTED reason ends the
        // session from the sender side.
        android.support.v7.media.MediaRouter mr = android.support.v7.media.MediaRouter.getInstance(mAppContext);
        if (mr != null) {
            mr.unselect(android.support.v7.media.MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    /**
     * This method will stop the media playing on the receiver.
     */
    public void stop() {
        LOGGER.info("stop() called");
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null) {
            try {
                // Any exception from the client is logged and swallowed, so callers see no
                // failure.
                remoteMediaClient.stop();
            } catch (Exception e) {
                LOGGER.error("stop() exception", e);
            }
        }
    }

    /**
     * Three results: null when there is no custom data, otherwise cc608 from the custom data, with
     * false when the key is missing.
     */
    public Boolean isEnableCC608() {
        JSONObject jsonObject = getCustomData();
        return jsonObject == null ? null : jsonObject.optBoolean("cc608", false);
    }

    public void setEnableCC608(boolean enable) {
        setEnableCC608(enable, null);
    }

    public void setEnableCC608(boolean enable, ResultCallback<Status> callback) {
        // Sends a fixed JSON literal such as {"cc608": true} on the custom channel.
        sendMessage(enable ? "{\"cc608\": true}" : "{\"cc608\": false}", callback);
    }

    public void setSubtitle(NLCastMediaTrack subtitle) {
        // A null track or language sends an empty string. JSONObject.quote escapes the value, so
        // "en" becomes {"textLanguage": "en"}.
        sendMessage("{\"textLanguage\": " + JSONObject.quote(subtitle == null || subtitle.getLanguage() == null ? "" : subtitle.getLanguage()) + "}", null);
    }

    public void setAudio(NLCastMediaTrack audio) {
        // Same format as setSubtitle under the audioLanguage key, with an empty string for a null
        // track or language.
        sendMessage("{\"audioLanguage\": " + JSONObject.quote(audio == null || audio.getLanguage() == null ? "" : audio.getLanguage()) + "}", null);
    }

    public ArrayList<NLCastMediaTrack> getSubtitles() {
        JSONObject jsonObject = getCustomData();
        // Null when there is no custom data; tracks come from customData.tracks.text.
        return jsonObject == null ? null : getNLMediaTracks(jsonObject, "text");
    }

    public ArrayList<NLCastMediaTrack> getAudios() {
        JSONObject jsonObject = getCustomData();
        return jsonObject == null ? null : getNLMediaTracks(jsonObject, "audio");
    }

    /**
     * Reuses the jsonObject parameter for the nested tracks object, then reads the array under
     * jsonKey. Null is returned when the tracks object or the array is missing; an empty array
     * gives an empty list.
     */
    private ArrayList<NLCastMediaTrack> getNLMediaTracks(JSONObject jsonObject, String jsonKey) {
        if (jsonObject == null || jsonKey == null) {
            return null;
        }
        JSONArray trackArray = (jsonObject = jsonObject.optJSONObject("tracks")) == null ? null : jsonObject.optJSONArray(jsonKey);
        ArrayList<NLCastMediaTrack> tracks = null;
        if (trackArray != null) {
            tracks = new ArrayList<>(trackArray.length());
            for (int i = 0; i < trackArray.length(); i++) {
                tracks.add(new NLCastMediaTrack(trackArray.optJSONObject(i)));
            }
        }
        return tracks;
    }

    /**
     * Sends on S_NL_CAST_CHANNEL, then requests a fresh media status and only then hands the send
     * status to callback, so the callback sees updated media info. Nothing is sent when message is
     * null or there is no session, and the callback is not called when the session has no remote
     * media client.
     */
    public void sendMessage(String message, ResultCallback<Status> callback) {
        final CastSession castSession = getCastSession();
        LOGGER.info("sendMessage [message:]" + message);
        if (message == null || castSession == null) {
            return;
        }

        castSession
                .sendMessage(S_NL_CAST_CHANNEL, message)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull final Status status) {
                        if (castSession.getRemoteMediaClient() != null) {

                            castSession.getRemoteMediaClient().requestStatus()
                                    .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                                        @Override
                                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                            if (callback != null) {
                                                callback.onResult(status);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Refreshes the queue menu item first. On connect it attaches the player listener and calls
     * connection listeners only after a status request has completed, or at once if there is no
     * client; then it adds the progress listener. On disconnect it detaches, notifies and removes
     * the progress listener. The status poll is started or stopped last.
     */
    protected void notifyConnectionChanged(final boolean isConnected) {
        invalidateOptionsMenu();
        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (isConnected) {
            if (remoteMediaClient != null) {
                remoteMediaClient.addListener(mRemotePlayerListener);
                remoteMediaClient.requestStatus()
                        .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                            @Override
                            public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                                // Runs after the status reply, so connection listeners see the
                                // receiver's current media rather than an empty status.
                                callConnectionListener(isConnected);
                            }
                        });
            } else {
                callConnectionListener(isConnected);
            }
            addProgressListener(mProgressListener);

        } else {
            if (remoteMediaClient != null) {
                remoteMediaClient.removeListener(mRemotePlayerListener);
            }
            callConnectionListener(isConnected);
            removeProgressListener(mProgressListener);
        }

        refreshCastStatus(isConnected);
    }

    /**
     * On connect any pending check is removed before posting a new one, so two connect events in a
     * row still leave a single polling chain. On disconnect the pending check is removed; a
     * handler never created means there is nothing to stop.
     */
    private void refreshCastStatus(boolean isConnected) {
        if (isConnected) {
            if (mCheckCastStatusHandler == null) {
                mCheckCastStatusHandler = new Handler();
            } else {
                mCheckCastStatusHandler.removeCallbacks(mCastStatusChecker);
            }
            mCheckCastStatusHandler.postDelayed(mCastStatusChecker, CAST_CHECKING_TIME);
        } else if (mCheckCastStatusHandler != null) {
            mCheckCastStatusHandler.removeCallbacks(mCastStatusChecker);
        }
    }

    /**
     * Iterates over a copy so listeners may add or remove listeners during dispatch.
     */
    private void callConnectionListener(final boolean isConnected) {
        if (!mConnectionChangeListeners.isEmpty()) {
            Set<OnCastConnectionChangeListener> listeners =
                    new HashSet<>(mConnectionChangeListeners);
            for (OnCastConnectionChangeListener listener : listeners) {
                listener.onConnectionChange(isConnected);
            }
        }
    }

    /**
     * Media last reported to video listeners; onMetadataUpdated compares the new media against it.
     */
    private NLCastProvider mLastProvider;

    private void callVideoChangeListener(NLCastProvider mediaProvider, NLCastProvider lastProvider) {
        // Updated before the listeners run, so a listener that triggers another metadata update is
        // compared against the new media.
        mLastProvider = mediaProvider;
        if (!mVideoChangeListeners.isEmpty()) {
            Set<OnCastVideoChangeListener> listeners = new HashSet<>(mVideoChangeListeners);
            for (OnCastVideoChangeListener listener : listeners) {
                listener.onVideoChange(mediaProvider, lastProvider);
            }
        }
    }

    private void callPlaybackStatusChangeListener(final int status) {
        // Stored before dispatch for the same reason, so repeated updates with this status are
        // dropped.
        mLastPlaybackStatus = status;
        if (!mPlaybackStatusChangeListeners.isEmpty()) {
            Set<OnCastPlaybackStatusChangeListener> listeners =
                    new HashSet<>(mPlaybackStatusChangeListeners);
            for (OnCastPlaybackStatusChangeListener listener : listeners) {
                listener.onPlaybackStatusChange(status);
            }
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        // Only ConnectionResult.SUCCESS counts; statuses such as an update being required return
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mAppContext) == ConnectionResult.SUCCESS;
    }
}
