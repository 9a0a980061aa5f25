// Stand-in for Google Play Services' cast framework RemoteMediaClient, with the stand-in device's
// receiver behind it (no Cast device can be had). The receiver keeps the loaded MediaInfo and its
// queue, plays, pauses, seeks and stops, advances the position as time passes, and reports its
// MediaStatus to the listeners on the main looper as a receiver would. It draws nothing and
// fetches no stream, so it can't learn a stream's length: it plays buffered media as
// BUFFERED_DURATION_MS long; live media has no duration and no end.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {
    }

    /**
     * How long the stand-in receiver plays a buffered stream.
     */
    public static final long BUFFERED_DURATION_MS = 60 * 60 * 1000L;

    private static final int STATUS_INVALID_REQUEST = 2001;
    private static final long DEFAULT_PROGRESS_PERIOD_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new ArrayList<>();
    private final Map<ProgressListener, Long> mProgressListeners = new LinkedHashMap<>();

    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private int mNextItemId = 1;
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPositionMs;
    private long mPositionSetAt;

    private boolean mTicking;
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mTicking = false;
            tick();
        }
    };

    public RemoteMediaClient() {
    }

    // ----- what the receiver reports -----

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * Never null here, even before anything is loaded; the real client gives null until the
     * receiver has sent a status.
     */
    public MediaStatus getMediaStatus() {
        return new MediaStatus(mPlayerState, mIdleReason, mMediaInfo, getApproximateStreamPosition(),
                mCurrentItemId, mQueue);
    }

    public boolean hasMediaSession() {
        return mMediaInfo != null && mPlayerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean isPlayingAd() {
        return false;
    }

    public boolean isLoadingNextItem() {
        return false;
    }

    public boolean isLiveStream() {
        return mMediaInfo != null && mMediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    /**
     * 0 while nothing is loaded or the stream is live.
     */
    public long getStreamDuration() {
        return mMediaInfo == null || isLiveStream() ? 0 : BUFFERED_DURATION_MS;
    }

    public long getApproximateStreamPosition() {
        long position = mPositionMs;
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionSetAt;
        }
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    // ----- listeners -----

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void addProgressListener(ProgressListener listener, long updateIntervalMs) {
        if (listener != null) {
            mProgressListeners.put(listener, updateIntervalMs > 0 ? updateIntervalMs : DEFAULT_PROGRESS_PERIOD_MS);
            scheduleTick();
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        mProgressListeners.remove(listener);
    }

    // ----- requests -----

    public PendingResult<MediaChannelResult> requestStatus() {
        sendingRequest();
        notifyStatus(false, false);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo) {
        return load(mediaInfo, true, 0);
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        sendingRequest();
        if (mediaInfo == null) {
            return result(false, "no media");
        }
        mQueue.clear();
        MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).setAutoplay(autoplay).build()
                .withItemId(mNextItemId++);
        mQueue.add(item);
        startItem(item, autoplay, playPosition);
        return result(true, null);
    }

    /**
     * repeatMode and customData are ignored: the queue here never repeats, and the player goes
     * idle at the end of the last item.
     */
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode,
                                                       JSONObject customData) {
        sendingRequest();
        if (items == null || items.length == 0 || startIndex < 0 || startIndex >= items.length) {
            return result(false, "invalid queue");
        }
        mQueue.clear();
        for (MediaQueueItem item : items) {
            mQueue.add(item.withItemId(mNextItemId++));
        }
        MediaQueueItem start = mQueue.get(startIndex);
        startItem(start, start.getAutoplay(), 0);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId,
                                                              JSONObject customData) {
        sendingRequest();
        if (items == null || items.length == 0) {
            return result(false, "no items");
        }
        int index = insertIndex(insertBeforeItemId);
        for (MediaQueueItem item : items) {
            mQueue.add(index++, item.withItemId(mNextItemId++));
        }
        notifyStatus(false, true);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        return queueInsertItems(new MediaQueueItem[]{item}, MediaQueueItem.INVALID_ITEM_ID, customData);
    }

    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId,
                                                                    JSONObject customData) {
        sendingRequest();
        if (item == null) {
            return result(false, "no item");
        }
        MediaQueueItem queued = item.withItemId(mNextItemId++);
        mQueue.add(insertIndex(insertBeforeItemId), queued);
        startItem(queued, true, 0);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> queuePrev(JSONObject customData) {
        sendingRequest();
        int index = indexOf(mCurrentItemId);
        if (index <= 0) {
            return result(false, "no previous item");
        }
        startItem(mQueue.get(index - 1), true, 0);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> play() {
        sendingRequest();
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return result(false, "no media session");
        }
        setState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
        notifyStatus(false, false);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> pause() {
        sendingRequest();
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return result(false, "no media session");
        }
        setState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, getApproximateStreamPosition());
        notifyStatus(false, false);
        return result(true, null);
    }

    public PendingResult<MediaChannelResult> stop() {
        sendingRequest();
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return result(false, "no media session");
        }
        setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, getApproximateStreamPosition());
        notifyStatus(false, false);
        return result(true, null);
    }

    /**
     * A position past the end of a buffered stream goes to its end.
     */
    public PendingResult<MediaChannelResult> seek(long position) {
        sendingRequest();
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return result(false, "no media session");
        }
        long duration = getStreamDuration();
        long target = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        setState(mPlayerState, MediaStatus.IDLE_REASON_NONE, target);
        notifyStatus(false, false);
        return result(true, null);
    }

    /**
     * The receiver's handling of the app's own channel: {"cc608":bool} switches captions,
     * {"textLanguage":..} / {"audioLanguage":..} enable that track of customData.tracks. The new
     * state is reported like any status change.
     */
    public Status onCustomMessage(String namespace, String message) {
        if (mMediaInfo == null || mMediaInfo.getCustomData() == null) {
            return new Status(STATUS_INVALID_REQUEST, "no media");
        }
        try {
            JSONObject json = new JSONObject(message);
            JSONObject customData = mMediaInfo.getCustomData();
            if (json.has("cc608")) {
                customData.put("cc608", json.getBoolean("cc608"));
            }
            if (json.has("textLanguage")) {
                enableTrack(customData, "text", json.getString("textLanguage"));
            }
            if (json.has("audioLanguage")) {
                enableTrack(customData, "audio", json.getString("audioLanguage"));
            }
        } catch (JSONException e) {
            return new Status(STATUS_INVALID_REQUEST, e.getMessage());
        }
        notifyStatus(false, false);
        return new Status(Status.SUCCESS);
    }

    private static void enableTrack(JSONObject customData, String kind, String language) throws JSONException {
        JSONObject tracks = customData.optJSONObject("tracks");
        JSONArray list = tracks == null ? null : tracks.optJSONArray(kind);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject track = list.getJSONObject(i);
            track.put("enabled", language.equals(track.optString("language")));
        }
    }

    /**
     * The stand-in's own: the session is gone, so nothing is reported any more.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mTicking = false;
        mListeners.clear();
        mProgressListeners.clear();
    }

    // ----- the receiver -----

    private void startItem(MediaQueueItem item, boolean autoplay, long position) {
        mCurrentItemId = item.getItemId();
        mMediaInfo = item.getMedia();
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, Math.max(0, position));
        notifyStatus(true, true);
    }

    private void setState(int playerState, int idleReason, long position) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mPositionMs = position;
        mPositionSetAt = SystemClock.elapsedRealtime();
        scheduleTick();
    }

    private void scheduleTick() {
        if (!mTicking && (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING || !mProgressListeners.isEmpty())) {
            mTicking = true;
            // All progress listeners share one timer at the smallest interval, capped at one
            // second, so a listener may be called more often than it asked; the real client keeps
            // each listener's own interval.
            long period = DEFAULT_PROGRESS_PERIOD_MS;
            for (long p : mProgressListeners.values()) {
                period = Math.min(period, p);
            }
            mHandler.postDelayed(mTicker, period);
        }
    }

    /**
     * A buffered stream that reached its end goes on to the next queued item, or the player goes
     * idle with reason FINISHED.
     */
    private void tick() {
        long duration = getStreamDuration();
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING && duration > 0
                && getApproximateStreamPosition() >= duration) {
            int index = indexOf(mCurrentItemId);
            if (index >= 0 && index + 1 < mQueue.size() && mQueue.get(index + 1).getAutoplay()) {
                startItem(mQueue.get(index + 1), true, 0);
            } else {
                setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, duration);
                notifyStatus(false, false);
            }
        }
        long position = getApproximateStreamPosition();
        for (ProgressListener listener : new ArrayList<>(mProgressListeners.keySet())) {
            listener.onProgressUpdated(position, duration);
        }
        scheduleTick();
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private int insertIndex(int insertBeforeItemId) {
        int index = indexOf(insertBeforeItemId);
        return index < 0 ? mQueue.size() : index;
    }

    /**
     * Requests may come from any thread here, and their result is already set when returned; the
     * real client requires the main thread and answers once the receiver replies.
     */
    private void sendingRequest() {
        for (Listener listener : new ArrayList<>(mListeners)) {
            listener.onSendingRemoteMediaRequest();
        }
    }

    private void notifyStatus(final boolean metadata, final boolean queue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(mListeners)) {
                    listener.onStatusUpdated();
                    if (metadata) {
                        listener.onMetadataUpdated();
                    }
                    if (queue) {
                        listener.onQueueStatusUpdated();
                    }
                }
            }
        });
    }

    private static PendingResult<MediaChannelResult> result(boolean success, String message) {
        final Status status = success ? new Status(Status.SUCCESS) : new Status(STATUS_INVALID_REQUEST, message);
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
