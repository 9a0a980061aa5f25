/*
 * Gives an empty body to each of the six RemoteMediaClient.Listener callbacks, so a subclass
 * overrides only the ones it needs. NLQueueDataProvider and NLCastPlaylistViewActivity override
 * just onStatusUpdated and onQueueStatusUpdated this way.
 */
package com.garlavo.android.chromecast.interfaces;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * RemoteMediaClient.Listener that does nothing, for subclasses that want only some callbacks.
 */
public class CastRemoteListenerImpl implements RemoteMediaClient.Listener {

    @Override
    public void onStatusUpdated() {
    }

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
