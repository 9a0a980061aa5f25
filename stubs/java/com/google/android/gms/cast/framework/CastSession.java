// Stand-in for Google Play Services' cast framework CastSession: a session with the stand-in
// device. Messages on the app's channel go to the stand-in receiver (its RemoteMediaClient).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CastSession extends Session {

    private static final int STATUS_NOT_CONNECTED = 2100;

    private static int sNextSessionId = 1;

    private final CastDevice mDevice;
    private final String mSessionId;
    private RemoteMediaClient mRemoteMediaClient;

    CastSession(CastDevice device) {
        mDevice = device;
        mSessionId = "stand-in-session-" + (sNextSessionId++);
    }

    String getSessionId() {
        return mSessionId;
    }

    void connect() {
        mRemoteMediaClient = new RemoteMediaClient();
        setConnected(true);
    }

    void disconnect(boolean stopCasting) {
        if (mRemoteMediaClient != null) {
            if (stopCasting) {
                mRemoteMediaClient.stop();
            }
            mRemoteMediaClient.release();
        }
        setConnected(false);
        mRemoteMediaClient = null;
    }

    public CastDevice getCastDevice() {
        return mDevice;
    }

    /**
     * Null until the session is connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    public PendingResult<Status> sendMessage(String namespace, String message) {
        if (!isConnected() || mRemoteMediaClient == null) {
            return new PendingResult<>(new Status(STATUS_NOT_CONNECTED, "not connected"));
        }
        return new PendingResult<>(mRemoteMediaClient.onCustomMessage(namespace, message));
    }

    /**
     * The stand-in device is never muted; a session that is not connected can't be asked.
     */
    public boolean isMute() {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to a device");
        }
        return false;
    }

    @Override
    public String toString() {
        return "CastSession{" + mSessionId + ", " + mDevice + ", connected=" + isConnected() + "}";
    }
}
