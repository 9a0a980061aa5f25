// Part of the mediarouter-v7 replacement (stands in for support-media-compat's
// PlaybackStateCompat, which is not on the classpath): the playback state of what a route plays.
package android.support.v7.media;

public final class RoutePlaybackState {

    public static final int STATE_NONE = 0;
    public static final int STATE_STOPPED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING = 6;

    private final int mState;

    public RoutePlaybackState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
