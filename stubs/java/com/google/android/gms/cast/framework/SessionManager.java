// Stand-in for Google Play Services' cast framework SessionManager: starts a session when the
// stand-in device's route is chosen and ends it when asked or when the route is left.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final CastContext mCastContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;

    SessionManager(CastContext castContext) {
        mCastContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    /**
     * sessionClass is ignored since every session here is a CastSession; the real manager notifies
     * a listener only of sessions of the class it registered for.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        mListeners.remove(listener);
    }

    /**
     * Connecting takes a turn of the main looper, as the device answers.
     */
    void startSession(CastDevice device) {
        if (mCurrentSession != null) {
            endCurrentSession(false);
        }
        final CastSession session = new CastSession(device);
        mCurrentSession = session;
        mCastContext.setCastState(CastState.CONNECTING);
        for (SessionManagerListener<CastSession> listener : copyListeners()) {
            listener.onSessionStarting(session);
        }
        // Connecting always succeeds here, so onSessionStartFailed is never called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentSession != session) {
                    return;
                }
                session.connect();
                mCastContext.onSessionStarted(session);
                mCastContext.setCastState(CastState.CONNECTED);
                for (SessionManagerListener<CastSession> listener : copyListeners()) {
                    listener.onSessionStarted(session, session.getSessionId());
                }
            }
        });
    }

    /**
     * stopCasting also stops the media on the receiver; otherwise the options decide.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : copyListeners()) {
            listener.onSessionEnding(session);
        }
        mCurrentSession = null;
        session.disconnect(stopCasting || mCastContext.getCastOptions().getStopReceiverApplicationWhenEndingSession());
        mCastContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : copyListeners()) {
            // The error code is always 0 in this stub.
            listener.onSessionEnded(session, 0);
        }
        mCastContext.onSessionEnded(stopCasting);
    }

    private List<SessionManagerListener<CastSession>> copyListeners() {
        return new ArrayList<>(mListeners);
    }
}
