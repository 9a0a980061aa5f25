package com.garlavo.media.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A connection to a remote player (e.g. a cast receiver). While it is enabled the player manager
 * plays through the connection's remote control instead of a local decoder.
 */
public interface MediaConnection {

    boolean isEnabled();

    void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    RemoteControl getRemoteControl(MediaControl player, MediaRequest request);

    interface OnConnectionChangedListener {
        void onConnectionChanged(MediaConnection connection);
    }

    /**
     * Plays one request on the remote side and reports back through its callback.
     */
    interface RemoteControl {

        void setCallback(Callback callback);

        void prepareAsync();

        void start();

        void stop();

        void pause();

        void release();

        void seekTo(long milliseconds);

        int getVideoWidth();

        int getVideoHeight();

        long getDuration();

        long getCurrentPosition();

        boolean isLive();

        boolean isPlaying();

        boolean isPaused();

        boolean isStopped();

        boolean isBuffering();

        boolean canSeek();

        boolean canPreSeek();

        void setVolume(float leftVolume, float rightVolume);

        int getExtraFeatures();

        interface Callback {
            void onPrepared(RemoteControl control);

            void onVideoSizeChanged(RemoteControl control, int width, int height);

            void onCompletion(RemoteControl control);

            void onBufferingUpdate(RemoteControl control, int percent);

            void onBufferStateChanged(RemoteControl control, boolean buffering);

            void onSeekCompleted(RemoteControl control);

            void onError(RemoteControl control, int what, int extra, String message);

            void onClosedCaptionDetected(RemoteControl control, boolean hasClosedCaption);

            void onStatusUpdated(RemoteControl control);
        }
    }

    /**
     * Keeps the enabled state and tells the listeners when it changes.
     */
    abstract class AbstractMediaConnection implements MediaConnection {

        private final Set<OnConnectionChangedListener> mListeners = new LinkedHashSet<>();

        private boolean mEnabled;

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * Listeners are told only on a real change; a copy is walked so a listener may remove
         * itself.
         */
        protected void setEnabled(boolean enabled) {
            if (mEnabled != enabled) {
                mEnabled = enabled;
                for (OnConnectionChangedListener listener : new ArrayList<>(mListeners)) {
                    listener.onConnectionChanged(this);
                }
            }
        }

        @Override
        public void addOnConnectionChangedListener(OnConnectionChangedListener listener) {
            if (listener != null) {
                mListeners.add(listener);
            }
        }

        @Override
        public void removeOnConnectionChangedListener(OnConnectionChangedListener listener) {
            mListeners.remove(listener);
        }
    }

    /**
     * Holds the callback; subclasses report events through the protected methods.
     */
    abstract class AbstractRemoteControl implements RemoteControl {

        private Callback mCallback;

        @Override
        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Seeking is allowed on demand; a live stream is played at its edge.
         */
        @Override
        public boolean canSeek() {
            return !isLive();
        }

        protected void onPrepared() {
            if (mCallback != null) mCallback.onPrepared(this);
        }

        protected void onStatusUpdated() {
            if (mCallback != null) mCallback.onStatusUpdated(this);
        }

        protected void onError(int what, int extra, String message) {
            if (mCallback != null) mCallback.onError(this, what, extra, message);
        }

        protected void onCompletion() {
            if (mCallback != null) mCallback.onCompletion(this);
        }

        protected void onVideoSizeChanged(int width, int height) {
            if (mCallback != null) mCallback.onVideoSizeChanged(this, width, height);
        }

        protected void onBufferingStatusChanged(boolean buffering) {
            if (mCallback != null) mCallback.onBufferStateChanged(this, buffering);
        }

        protected void onSeekCompleted() {
            if (mCallback != null) mCallback.onSeekCompleted(this);
        }

        protected void onClosedCaptionDetected(boolean hasClosedCaption) {
            if (mCallback != null) mCallback.onClosedCaptionDetected(this, hasClosedCaption);
        }
    }
}
