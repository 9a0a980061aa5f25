// Stand-in for Google Play Services' cast framework UIController: a piece of cast UI that a
// UIMediaController keeps told of the session and the media status.
package com.google.android.gms.cast.framework.media.uicontroller;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public abstract class UIController {

    private RemoteMediaClient mRemoteMediaClient;

    public UIController() {
    }

    /**
     * Null while there is no connected session.
     */
    protected RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    public void onSessionConnected(CastSession castSession) {
        mRemoteMediaClient = castSession == null ? null : castSession.getRemoteMediaClient();
        onMediaStatusUpdated();
    }

    public void onSessionEnded() {
        mRemoteMediaClient = null;
    }

    public void onMediaStatusUpdated() {
    }

    public void onSendingRemoteMediaRequest() {
    }
}
