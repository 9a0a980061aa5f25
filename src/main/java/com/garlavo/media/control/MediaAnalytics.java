/*
 * Defines playback-event callbacks (MediaTracker) and a factory (MediaAnalytics) that creates a
 * tracker for a MediaControl and later destroys it. SimpleMediaTracker is a do-nothing base that
 * can also poll the player's position through one reusable listener. WrappedMediaTracker forwards
 * every event to an optional inner tracker. MergedMediaAnalytics combines several factories:
 * createTracker asks each one for a tracker and returns one MergedMediaTracker that calls them all
 * in the order they were added. Because the merged tracker reads the stored trackers through a
 * live view, it has nothing to call after destroyTracker clears them.
 */
package com.garlavo.media.control;

import android.os.Bundle;

import com.garlavo.media.core.DataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MediaAnalytics {

    /**
     * Receives player lifecycle and playback events; fields declared here are implicitly public
     * static final constants.
     */
    interface MediaTracker {

        final String KEY_EXTRAS_WHAT = "what";
        final String KEY_EXTRAS_VALUE = "value";

        final String EXTRAS_AUDIO_TRACK = "audio_track";
        final String EXTRAS_TEXT_TRACK = "text_track";

        void trackOpen();

        void trackPreparing();

        void trackPrepared(long duration);

        void trackResume(boolean seeking);

        void trackPause(boolean seeking);

        void trackSeek(long seekTo);

        void trackSeekCompleted();

        void trackCodecInformationReady(Map<String, String> information);

        void trackBitrateChanged(int bitrate);

        void trackBitrateSwitched(DataType.IdBitrate idBitrate);

        void trackBufferStart();

        void trackBufferComplete(long duration);

        void trackCompletion();

        void trackError(boolean cancellation);

        void trackWarning(String message);

        void trackReset(boolean open);

        void trackRelease(boolean open);

        void trackMedia(Bundle extras);
    }

    /**
     * Returns the tracker that will receive events for control; MergedMediaAnalytics accepts null
     * from an individual analytics and leaves that analytics' entry as it was.
     */
    MediaTracker createTracker(MediaControl control);

    /**
     * MergedMediaAnalytics calls this with the stored tracker, or with null for an analytics that
     * holds no tracker.
     */
    void destroyTracker(MediaTracker tracker);

    /**
     * Base class with empty bodies, so subclasses override only the events they need; it adds
     * optional position polling through trackPositionUpdate.
     */
    class SimpleMediaTracker implements MediaTracker {

        /**
         * The player that position polling subscribes to; fixed at construction.
         */
        protected final MediaControl mPlayer;

        /**
         * Created lazily by startUpdatePosition and kept so that stopUpdatePosition removes the
         * very same object it registered.
         */
        private MediaControl.OnPositionUpdateListener mOnPositionUpdateListener;

        public SimpleMediaTracker(MediaControl mPlayer) {
            this.mPlayer = mPlayer;
        }

        @Override
        public void trackOpen() {
        }

        @Override
        public void trackPreparing() {

        }

        @Override
        public void trackPrepared(long duration) {

        }

        @Override
        public void trackResume(boolean seeking) {

        }

        @Override
        public void trackPause(boolean seeking) {

        }

        @Override
        public void trackSeek(long seekTo) {

        }

        @Override
        public void trackSeekCompleted() {

        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information) {

        }

        @Override
        public void trackBitrateChanged(int bitrate) {

        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {

        }

        @Override
        public void trackBufferStart() {

        }

        @Override
        public void trackBufferComplete(long duration) {

        }

        @Override
        public void trackCompletion() {

        }

        @Override
        public void trackError(boolean cancellation) {

        }

        @Override
        public void trackWarning(String message) {

        }

        @Override
        public void trackReset(boolean open) {

        }

        @Override
        public void trackRelease(boolean open) {

        }

        @Override
        public void trackMedia(Bundle extras) {

        }

        /**
         * Override this to receive positions while polling is on; it is empty here.
         */
        protected void trackPositionUpdate(long currentPosition) {

        }

        /**
         * Uses a default interval of 500, in whatever unit addOnPositionUpdateListener takes.
         */
        public void startUpdatePosition() {
            startUpdatePosition(500);
        }

        /**
         * Reuses the existing listener if one was created, so repeated calls hand the player the
         * same object rather than a new one each time.
         */
        public void startUpdatePosition(long interval) {
            MediaControl.OnPositionUpdateListener listener = mOnPositionUpdateListener;
            if (listener == null) {
                mOnPositionUpdateListener = listener = new MediaControl.OnPositionUpdateListener() {
                    @Override
                    public void onPositionUpdate(long currentPosition) {
                        // Forwards each player update to the overridable hook.
                        trackPositionUpdate(currentPosition);
                    }
                };
            }
            mPlayer.addOnPositionUpdateListener(listener, interval);
        }

        /**
         * Does nothing if polling never started; clearing the field makes the next start create a
         * fresh listener.
         */
        public void stopUpdatePosition() {
            MediaControl.OnPositionUpdateListener listener = mOnPositionUpdateListener;
            if (listener != null) {
                this.mPlayer.removeOnPositionUpdateListener(listener);
                this.mOnPositionUpdateListener = null;
            }
        }
    }

    /**
     * Forwards every event unchanged to mInnerTracker, so a subclass can decorate another tracker
     * by overriding selected methods and calling super.
     */
    class WrappedMediaTracker implements MediaTracker {

        /**
         * Set by subclasses; while it is null, every event is silently dropped.
         */
        protected MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            if (mInnerTracker != null) {
                mInnerTracker.trackOpen();
            }
        }

        @Override
        public void trackPreparing() {
            if (mInnerTracker != null) {
                mInnerTracker.trackPreparing();
            }
        }

        @Override
        public void trackPrepared(long duration) {
            if (mInnerTracker != null) {
                mInnerTracker.trackPrepared(duration);
            }
        }

        @Override
        public void trackResume(boolean seeking) {
            if (mInnerTracker != null) {
                mInnerTracker.trackResume(seeking);
            }
        }

        @Override
        public void trackPause(boolean seeking) {
            if (mInnerTracker != null) {
                mInnerTracker.trackPause(seeking);
            }
        }

        @Override
        public void trackSeek(long seekTo) {
            if (mInnerTracker != null) {
                mInnerTracker.trackSeek(seekTo);
            }
        }

        @Override
        public void trackSeekCompleted() {
            if (mInnerTracker != null) {
                mInnerTracker.trackSeekCompleted();
            }
        }

        @Override
        public void trackCodecInformationReady(final Map<String, String> information) {
            if (mInnerTracker != null) {
                mInnerTracker.trackCodecInformationReady(information);
            }
        }

        @Override
        public void trackBitrateChanged(int bitrate) {
            if (mInnerTracker != null) {
                mInnerTracker.trackBitrateChanged(bitrate);
            }
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            if (mInnerTracker != null) {
                mInnerTracker.trackBitrateSwitched(idBitrate);
            }
        }

        @Override
        public void trackBufferStart() {
            if (mInnerTracker != null) {
                mInnerTracker.trackBufferStart();
            }
        }

        @Override
        public void trackBufferComplete(long duration) {
            if (mInnerTracker != null) {
                mInnerTracker.trackBufferComplete(duration);
            }
        }

        @Override
        public void trackCompletion() {
            if (mInnerTracker != null) {
                mInnerTracker.trackCompletion();
            }
        }

        @Override
        public void trackError(boolean cancellation) {
            if (mInnerTracker != null) {
                mInnerTracker.trackError(cancellation);
            }
        }

        @Override
        public void trackWarning(String message) {
            if (mInnerTracker != null) {
                mInnerTracker.trackWarning(message);
            }
        }

        @Override
        public void trackReset(boolean open) {
            if (mInnerTracker != null) {
                mInnerTracker.trackReset(open);
            }
        }

        @Override
        public void trackRelease(boolean open) {
            if (mInnerTracker != null) {
                mInnerTracker.trackRelease(open);
            }
        }

        @Override
        public void trackMedia(Bundle extras) {
            if (mInnerTracker != null) {
                mInnerTracker.trackMedia(extras);
            }
        }
    }

    /**
     * Combines several analytics into one: each added analytics gets its own tracker, and callers
     * see a single tracker that passes every event on to all of them.
     */
    class MergedMediaAnalytics implements MediaAnalytics {

        /**
         * Maps each analytics to its current tracker, or to null when it holds none. LinkedHashMap
         * keeps insertion order, which is the order in which trackers are created, called and
         * destroyed.
         */
        private final Map<MediaAnalytics, MediaTracker> mMediaAnalytics = new LinkedHashMap<MediaAnalytics, MediaTracker>();


        /**
         * Null is rejected. A new entry has no tracker until createTracker runs; adding an
         * analytics that is already present keeps its place in the order but resets its stored
         * tracker to null.
         */
        public void add(MediaAnalytics mediaAnalytics) throws NullPointerException {
            if (mediaAnalytics == null) {
                throw new NullPointerException("Analytics can not be null.");
            }
            this.mMediaAnalytics.put(mediaAnalytics, null);
        }

        /**
         * Destroys the analytics' tracker, if it holds one, before dropping the entry; for an
         * analytics that was never added, this is only a lookup.
         */
        public void remove(MediaAnalytics mediaAnalytics) {
            if (mediaAnalytics != null) {
                Map<MediaAnalytics, MediaTracker> analyticsMap = mMediaAnalytics;
                MediaTracker mediaTracker = analyticsMap.get(mediaAnalytics);
                if (mediaTracker != null) {
                    mediaAnalytics.destroyTracker(mediaTracker);
                }
                analyticsMap.remove(mediaAnalytics);
            }
        }

        @Override
        public MediaTracker createTracker(MediaControl control) {
            final Map<MediaAnalytics, MediaTracker> analyticsMap = mMediaAnalytics;
            // Calling setValue during entry iteration is permitted because it does not change the
            // map's structure.
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : analyticsMap.entrySet()) {
                MediaAnalytics analytics = entry.getKey();
                MediaTracker tracker = analytics.createTracker(control);
                // A null tracker leaves the entry's previous value in place.
                if (tracker != null) {
                    entry.setValue(tracker);
                }
            }
            // Returns null when nothing was added. Otherwise values() is a live view, so the
            // merged tracker sees later add, remove and destroyTracker calls. For example, with
            // two analytics where one returns null on first creation, the merged tracker has two
            // slots and skips the null one.
            return !analyticsMap.isEmpty() ? new MergedMediaTracker(analyticsMap.values()) : null;
        }

        @Override
        public void destroyTracker(MediaTracker rawTracker) {
            final Map<MediaAnalytics, MediaTracker> analyticsMap = mMediaAnalytics;
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : analyticsMap.entrySet()) {
                MediaAnalytics analytics = entry.getKey();
                MediaTracker tracker = entry.getValue();
                if (tracker != null) {
                    entry.setValue(null);
                }
                analytics.destroyTracker(tracker);
            }
        }

        /**
         * Calls the same event on every stored tracker in insertion order. The collection is the
         * map's live values view, not a copy, so it can contain null slots left by add or
         * destroyTracker.
         */
        private static final class MergedMediaTracker implements MediaTracker {

            private final Collection<MediaTracker> mTrackers;

            MergedMediaTracker(Collection<MediaTracker> trackers) {
                this.mTrackers = trackers;
            }

            @Override
            public void trackOpen() {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    // Null slots are skipped here and in every method below; an exception thrown
                    // by one tracker ends the loop, so the trackers after it miss that event.
                    if (tracker != null) {
                        tracker.trackOpen();
                    }
                }
            }

            @Override
            public void trackPreparing() {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackPreparing();
                    }
                }
            }

            @Override
            public void trackPrepared(long duration) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackPrepared(duration);
                    }
                }
            }

            @Override
            public void trackResume(boolean seeking) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackResume(seeking);
                    }
                }
            }

            @Override
            public void trackPause(boolean seeking) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackPause(seeking);
                    }
                }
            }

            @Override
            public void trackSeek(long seekTo) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackSeek(seekTo);
                    }
                }
            }

            @Override
            public void trackSeekCompleted() {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackSeekCompleted();
                    }
                }
            }

            @Override
            public void trackCodecInformationReady(Map<String, String> information) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackCodecInformationReady(information);
                    }
                }
            }

            @Override
            public void trackBitrateChanged(int bitrate) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackBitrateChanged(bitrate);
                    }
                }
            }

            @Override
            public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackBitrateSwitched(idBitrate);
                    }
                }
            }

            @Override
            public void trackBufferStart() {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackBufferStart();
                    }
                }
            }

            @Override
            public void trackBufferComplete(long duration) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackBufferComplete(duration);
                    }
                }
            }

            @Override
            public void trackCompletion() {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackCompletion();
                    }
                }
            }

            @Override
            public void trackError(boolean cancellation) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackError(cancellation);
                    }
                }
            }

            @Override
            public void trackWarning(String message) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackWarning(message);
                    }
                }
            }

            @Override
            public void trackReset(boolean open) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackReset(open);
                    }
                }
            }

            @Override
            public void trackRelease(boolean open) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        tracker.trackRelease(open);
                    }
                }
            }

            @Override
            public void trackMedia(Bundle extras) {
                final Collection<MediaTracker> trackers = mTrackers;
                for (MediaTracker tracker : trackers) {
                    if (tracker != null) {
                        // The same Bundle instance goes to each tracker in turn, so any change one
                        // tracker makes to it is visible to the trackers after it.
                        tracker.trackMedia(extras);
                    }
                }
            }
        }
    }
}
