/*
 * Keeps a media connection in step with the cast manager's current session and remote media
 * client. The constructor adopts the manager's session and client if it is already connected, then
 * registers a listener, so each connection change re-reads both from the manager and passes them
 * to setConnection. The connection is enabled only while a remote media client is present.
 * getRemoteControl builds a control bound to this connection and a provider. destroy unregisters
 * the listener, so the manager stops holding and calling this object.
 */
package com.garlavo.android.chromecast.nlplayer;

import android.content.Context;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;

public class NLCastMediaConnection extends MediaConnection.AbstractMediaConnection {

    private final Context mContext;

    /**
     * The connected flag is ignored: both objects are re-read from the manager, so a disconnect
     * applies whatever the manager returns at that moment, typically nulls.
     */
    private final OnCastConnectionChangeListener mConnectionChangedListener = new OnCastConnectionChangeListener() {

        @Override
        public void onConnectionChange(boolean connected) {
            setConnection(mCastManager.getCastSession(), mCastManager.getRemoteMediaClient());
        }
    };

    private CastSession mCastSession;
    private RemoteMediaClient mRemoteMediaClient;
    /**
     * Field initializers run before the constructor body, so the manager is set before the
     * constructor uses it; the listener reads it only when called.
     */
    private final NLCastManager mCastManager = NLCast.getManager();

    public NLCastMediaConnection(Context context) {
        mContext = context;
        if(mCastManager.isConnected()) {
            setConnection(mCastManager.getCastSession(), mCastManager.getRemoteMediaClient());
        }
        mCastManager.addConnectionChangeListener(mConnectionChangedListener);
    }

    public void setConnection(CastSession castSession, RemoteMediaClient remoteMediaClient) {

        // Nothing happens when both references are the same as before, so setEnabled is not called
        // again for an unchanged pair.
        if(mCastSession != castSession || mRemoteMediaClient != remoteMediaClient) {
            if(mCastSession != null && mRemoteMediaClient != null) {
                mRemoteMediaClient = null;
            }

            if(remoteMediaClient != null) {
                mRemoteMediaClient = remoteMediaClient;
            }

            mCastSession = castSession;
            mRemoteMediaClient = remoteMediaClient;

            // Enablement depends on the client alone; a non-null session with a null client leaves
            // the connection disabled.
            setEnabled(remoteMediaClient != null);
        }

    }

    public NLCastControl getRemoteControl(NLCastProvider provider) {
        return new NLCastControl(mContext, this, provider);
    }

    /**
     * The provider comes from the request's parameter under NLCastProvider.KEY; a value of another
     * type fails the cast with ClassCastException.
     */
    @Override
    public NLCastControl getRemoteControl(MediaControl player, MediaRequest source) {
        return getRemoteControl((NLCastProvider) source.getParam(NLCastProvider.KEY));
    }

    /**
     * Call once the connection is no longer needed; otherwise the manager's listener list keeps
     * this instance alive and keeps updating it.
     */
    public void destroy() {
        if(mCastManager != null) {
            mCastManager.removeConnectionChangeListener(mConnectionChangedListener);
        }
    }

}
