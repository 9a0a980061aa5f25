/*
 * Fans out the prepared, error and completion events of one source to any number of listeners. The
 * source is either a MediaControl, which takes one listener per event and is given the three
 * forwarding listeners, or another AudioControl, on which the same forwarding listeners are added
 * as ordinary listeners. Each wrap call runs destroy() first, so at most one source is followed at
 * a time. destroy() releases a wrapped MediaControl but only detaches from a wrapped AudioControl,
 * which keeps running.
 */
package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds an audio player (or another AudioControl) and lets several listeners follow its prepared,
 * error and completion events, which the wrapped player reports to one listener only.
 */
public class AudioControl {

    /**
     * LinkedHashSet calls listeners in the order they were added, and a listener added twice is
     * kept only once.
     */
    private final Set<MediaControl.OnPreparedListener> mOnPreparedListeners = new LinkedHashSet<>();
    private final Set<MediaControl.OnErrorListener> mOnErrorListeners = new LinkedHashSet<>();
    private final Set<MediaControl.OnCompletionListener> mOnCompletionListeners = new LinkedHashSet<>();

    private MediaControl mControl;
    private AudioControl mWrappedAudioControl;

    /**
     * The three forwarding listeners are the only objects ever registered on the source, so
     * destroy() can remove exactly them.
     */
    private final MediaControl.OnPreparedListener mOnPreparedListener = new MediaControl.OnPreparedListener() {
        @Override
        public void onPrepared() {
            // The loop runs over an array copy, so a listener may add or remove listeners from
            // inside its callback without upsetting the iteration.
            for (MediaControl.OnPreparedListener listener : mOnPreparedListeners.toArray(
                    new MediaControl.OnPreparedListener[0])) {
                listener.onPrepared();
            }
        }
    };

    private final MediaControl.OnErrorListener mOnErrorListener = new MediaControl.OnErrorListener() {
        @Override
        public void onError(CharSequence message) {
            for (MediaControl.OnErrorListener listener : mOnErrorListeners.toArray(
                    new MediaControl.OnErrorListener[0])) {
                listener.onError(message);
            }
        }
    };

    private final MediaControl.OnCompletionListener mOnCompletionListener = new MediaControl.OnCompletionListener() {
        @Override
        public void onCompletion() {
            for (MediaControl.OnCompletionListener listener : mOnCompletionListeners.toArray(
                    new MediaControl.OnCompletionListener[0])) {
                listener.onCompletion();
            }
        }
    };

    public AudioControl() {
    }

    /**
     * Wraps a player; the previous one is let go first.
     */
    public synchronized void wrap(MediaControl control) {
        // Clears both sources and releases any previous player, so events from the old source stop
        // before the new one is hooked up.
        destroy();
        mControl = control;
        if (control != null) {
            control.setOnPreparedListener(mOnPreparedListener);
            control.setOnErrorListener(mOnErrorListener);
            control.setOnCompletionListener(mOnCompletionListener);
        }
    }

    /**
     * Follows another AudioControl (e.g. the one a bound service owns).
     */
    public synchronized void wrap(AudioControl control) {
        destroy();
        // The followed AudioControl forwards to this one's own listener sets, so events pass
        // through both levels in turn.
        mWrappedAudioControl = control;
        if (control != null) {
            control.addOnPreparedListener(mOnPreparedListener);
            control.addOnErrorListener(mOnErrorListener);
            control.addOnCompletionListener(mOnCompletionListener);
        }
    }

    /**
     * Releases a wrapped player and detaches from whatever is wrapped.
     */
    public synchronized void destroy() {
        // The listeners are set to null before releaseMedia(), so no callback that comes out of
        // the release reaches this object's listeners.
        final MediaControl control = mControl;
        mControl = null;
        if (control != null) {
            control.setOnPreparedListener(null);
            control.setOnErrorListener(null);
            control.setOnCompletionListener(null);
            control.releaseMedia();
        }
        final AudioControl wrapped = mWrappedAudioControl;
        mWrappedAudioControl = null;
        if (wrapped != null) {
            // A followed AudioControl is only detached here; its own player and listeners are left
            // as they are.
            wrapped.removeOnPreparedListener(mOnPreparedListener);
            wrapped.removeOnErrorListener(mOnErrorListener);
            wrapped.removeOnCompletionListener(mOnCompletionListener);
        }
    }

    public void addOnPreparedListener(MediaControl.OnPreparedListener listener) {
        // A null listener is ignored; removing one that was never added does nothing.
        if (listener != null) mOnPreparedListeners.add(listener);
    }

    public void removeOnPreparedListener(MediaControl.OnPreparedListener listener) {
        mOnPreparedListeners.remove(listener);
    }

    public void addOnErrorListener(MediaControl.OnErrorListener listener) {
        if (listener != null) mOnErrorListeners.add(listener);
    }

    public void removeOnErrorListener(MediaControl.OnErrorListener listener) {
        mOnErrorListeners.remove(listener);
    }

    public void addOnCompletionListener(MediaControl.OnCompletionListener listener) {
        if (listener != null) mOnCompletionListeners.add(listener);
    }

    public void removeOnCompletionListener(MediaControl.OnCompletionListener listener) {
        mOnCompletionListeners.remove(listener);
    }
}
