// Stand-in for Google Play Services' cast MediaStatus: the state a receiver reports for its media
// session (player state, idle reason, queue). Constant values as in the public API.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media info and stream position it stores have no getters here, unlike the library's
 * getMediaInfo and getStreamPosition.
 */
public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    private final int mPlayerState;
    private final int mIdleReason;
    private final MediaInfo mMediaInfo;
    private final long mStreamPosition;
    private final int mCurrentItemId;
    private final List<MediaQueueItem> mQueueItems;

    public MediaStatus(int playerState, int idleReason, MediaInfo mediaInfo, long streamPosition,
                       int currentItemId, List<MediaQueueItem> queueItems) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mMediaInfo = mediaInfo;
        mStreamPosition = streamPosition;
        mCurrentItemId = currentItemId;
        mQueueItems = Collections.unmodifiableList(new ArrayList<>(queueItems));
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    @Override
    public String toString() {
        return "MediaStatus{state=" + mPlayerState + ", idleReason=" + mIdleReason + ", position="
                + mStreamPosition + ", currentItemId=" + mCurrentItemId + ", queue=" + mQueueItems.size() + "}";
    }
}
