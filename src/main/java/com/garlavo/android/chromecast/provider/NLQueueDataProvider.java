/*
 * Lazily created singleton that follows the cast connection. On connect it hooks a listener into
 * the session's RemoteMediaClient and copies the receiver's queue items and current item id on
 * each status or queue update. On disconnect it drops the client and sets the detached flag, but
 * it keeps the copied items. Readers get counts, copies and lookups from that list.
 */
package com.garlavo.android.chromecast.provider;

import android.content.Context;

import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.interfaces.CastRemoteListenerImpl;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Local mirror of the receiver's queue, fed from the queue status of the connected session.
 * Once the session goes away the mirror is "detached": it keeps the last items, which callers
 * rebuild into a new queue.
 */
public class NLQueueDataProvider {

    /**
     * Set only by getInstance on first use; the class never clears it.
     */
    private static NLQueueDataProvider sInstance;

    private final List<MediaQueueItem> mQueue = new ArrayList<>();

    /**
     * Holds INVALID_ITEM_ID until the first sync, and again after removeAll.
     */
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;

    /**
     * Starts true because nothing has been synced yet; syncQueue clears it, and attach(null) sets
     * it again.
     */
    private boolean mDetached = true;

    private RemoteMediaClient mRemoteMediaClient;

    private final RemoteMediaClient.Listener mRemoteListener = new CastRemoteListenerImpl() {
        @Override
        public void onStatusUpdated() {
            syncQueue();
        }

        @Override
        public void onQueueStatusUpdated() {
            syncQueue();
        }
    };

    /**
     * The connection listener is registered before the current state is checked, so a session that
     * is already connected when the singleton is made is still attached.
     */
    private NLQueueDataProvider() {
        final NLCastManager castManager = NLCast.getManager();
        castManager.addConnectionChangeListener(new OnCastConnectionChangeListener() {
            @Override
            public void onConnectionChange(boolean isConnected) {
                attach(isConnected ? castManager.getRemoteMediaClient() : null);
            }
        });
        if (castManager.isConnected()) {
            attach(castManager.getRemoteMediaClient());
        }
    }

    /**
     * Synchronized so that two first calls made at the same time still build only one instance.
     */
    public static synchronized NLQueueDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NLQueueDataProvider();
        }
        return sInstance;
    }

    private void attach(RemoteMediaClient remoteMediaClient) {
        // Removes the listener from the previous client first, so an old session's callbacks
        // cannot overwrite the mirror.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.removeListener(mRemoteListener);
        }
        mRemoteMediaClient = remoteMediaClient;
        // Null means disconnected. The items and current id stay for rebuilding, and only the flag
        // changes.
        if (remoteMediaClient == null) {
            mDetached = true;
        } else {
            remoteMediaClient.addListener(mRemoteListener);
            // Syncs at once instead of waiting for the first callback, so the mirror is filled as
            // soon as a client arrives.
            syncQueue();
        }
    }

    private void syncQueue() {
        MediaStatus status = mRemoteMediaClient == null ? null : mRemoteMediaClient.getMediaStatus();
        // A client that has no media status yet leaves the items, the current id and the detached
        // flag as they were.
        if (status != null) {
            mQueue.clear();
            mQueue.addAll(status.getQueueItems());
            mCurrentItemId = status.getCurrentItemId();
            mDetached = false;
        }
    }

    /**
     * Empties the local mirror only; the receiver's queue is untouched.
     */
    public void removeAll() {
        // The detached flag is left as it is, so a detached queue emptied here still reports
        // itself as detached.
        mQueue.clear();
        mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    }

    public boolean isQueueDetached() {
        return mDetached;
    }

    public int getCount() {
        return mQueue.size();
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public List<MediaQueueItem> getItems() {
        // Returns a copy, so callers can change or keep the list without touching the mirror.
        return new ArrayList<>(mQueue);
    }

    /**
     * -1 when no item has that id.
     */
    public int getPositionByItemId(int itemId) {
        // Linear scan that returns the first match. For example, items with ids 5, 7 and 9 give
        // position 1 for id 7.
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    public MediaQueueItem getItem(int position) {
        // Throws IndexOutOfBoundsException when position is outside 0 to getCount() - 1.
        return mQueue.get(position);
    }
}
