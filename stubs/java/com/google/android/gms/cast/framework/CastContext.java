// Stand-in for Google Play Services' cast framework CastContext. It builds its options from the
// app's OptionsProvider named in the manifest meta-data, publishes the one stand-in device as a
// route of the (replacement) MediaRouter, and starts or ends a session as that route is chosen
// or left. Nothing is sent to a real device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;

import android.support.v7.media.RouteMediaDescription;
import android.support.v7.media.RoutePlaybackState;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, getSharedInstance makes no main-thread check, and the cast state stays
 * NO_DEVICES_AVAILABLE until the posted runnable has added the route.
 */
public class CastContext {

    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final CastOptions mCastOptions;
    private final SessionManager mSessionManager;
    private final MediaRouter mRouter;
    private final List<CastStateListener> mCastStateListeners = new ArrayList<>();
    /**
     * Only listeners learn this state here; the library also lets callers read it through
     * getCastState.
     */
    private int mCastState = CastState.NO_DEVICES_AVAILABLE;
    private MediaRouter.RouteInfo mDeviceRoute;

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route == mDeviceRoute) {
                mSessionManager.startSession(CastDevice.STAND_IN);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            if (route == mDeviceRoute) {
                mSessionManager.endCurrentSession(reason == MediaRouter.UNSELECT_REASON_STOPPED);
            }
        }
    };

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext();
            sInstance = new CastContext(appContext, readOptionsProvider(appContext).getCastOptions(appContext));
        }
        return sInstance;
    }

    private static OptionsProvider readOptionsProvider(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (className == null) {
                throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
            }
            return (OptionsProvider) Class.forName(className).newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load the OptionsProvider", e);
        }
    }

    private CastContext(Context context, CastOptions options) {
        mCastOptions = options;
        mSessionManager = new SessionManager(this);
        mRouter = MediaRouter.getInstance(context);
        mRouter.addCallback(mRouterCallback);
        // Discovery answers on a later turn of the main looper with the one stand-in device.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mDeviceRoute = mRouter.addRoute(CastDevice.STAND_IN.getDeviceId(), CastDevice.STAND_IN.getFriendlyName());
                setCastState(CastState.NOT_CONNECTED);
            }
        });
    }

    public CastOptions getCastOptions() {
        return mCastOptions;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !mCastStateListeners.contains(listener)) {
            mCastStateListeners.add(listener);
        }
    }

    /**
     * Volume keys go to the device only before Jelly Bean; later the system's media session
     * handles them, so nothing is done here.
     */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        // Always false here, whereas the library's version can consume the key and return true
        // when it changes the cast volume.
        return false;
    }

    void setCastState(int state) {
        if (state == mCastState) {
            return;
        }
        mCastState = state;
        for (CastStateListener listener : new ArrayList<>(mCastStateListeners)) {
            listener.onCastStateChanged(state);
        }
    }

    /**
     * A session ended from the app (not from the route) leaves the route too.
     */
    void onSessionEnded(boolean stopCasting) {
        if (mDeviceRoute != null && mDeviceRoute.isSelected()) {
            mRouter.unselect(stopCasting ? MediaRouter.UNSELECT_REASON_STOPPED : MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
    }

    /**
     * The route shows what the session's receiver plays, for the route controller dialog.
     */
    void onSessionStarted(CastSession session) {
        final RemoteMediaClient client = session.getRemoteMediaClient();
        final MediaRouter.RouteInfo route = mDeviceRoute;
        if (client == null || route == null) {
            return;
        }
        client.addListener(new CastRemoteListener() {
            @Override
            public void onStatusUpdated() {
                MediaInfo info = client.getMediaInfo();
                MediaMetadata metadata = info == null ? null : info.getMetadata();
                RouteMediaDescription description = metadata == null ? null : new RouteMediaDescription(
                        metadata.getString(MediaMetadata.KEY_TITLE),
                        metadata.getString(MediaMetadata.KEY_SUBTITLE),
                        metadata.getImages().isEmpty() ? null : metadata.getImages().get(0).getUrl());
                route.setMediaInfo(description, new RoutePlaybackState(toRouteState(client.getMediaStatus())));
            }
        });
    }

    private static int toRouteState(MediaStatus status) {
        switch (status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                return RoutePlaybackState.STATE_PLAYING;
            case MediaStatus.PLAYER_STATE_PAUSED:
                return RoutePlaybackState.STATE_PAUSED;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return RoutePlaybackState.STATE_BUFFERING;
            case MediaStatus.PLAYER_STATE_IDLE:
                return RoutePlaybackState.STATE_STOPPED;
            default:
                return RoutePlaybackState.STATE_NONE;
        }
    }

    /**
     * Listens to status only.
     */
    private abstract static class CastRemoteListener implements RemoteMediaClient.Listener {
        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    }
}
