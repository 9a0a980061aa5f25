/*
 * Gives an empty body to each of the nine CastSession lifecycle callbacks, so a subclass overrides
 * only the events it cares about. An instance receives nothing until it is added to the Cast
 * SessionManager as a listener.
 */
package com.garlavo.android.chromecast.interfaces;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * SessionManagerListener that does nothing, for subclasses that want only some callbacks.
 */
public class SessionManagerListenerImpl implements SessionManagerListener<CastSession> {

    @Override
    public void onSessionStarting(CastSession castSession) {
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
    }

    /**
     * error is the Cast framework's status code for the failed start; it is ignored here.
     */
    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
    }

    /**
     * wasSuspended tells whether the resumed session had been suspended; it is ignored here.
     */
    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
    }

    /**
     * reason is the Cast framework's code for why the session was suspended; it is ignored here.
     */
    @Override
    public void onSessionSuspended(CastSession castSession, int reason) {
    }
}
