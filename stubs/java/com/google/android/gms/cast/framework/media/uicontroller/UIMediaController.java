// Stand-in for Google Play Services' cast framework UIMediaController: binds views of an activity
// to the current cast session's RemoteMediaClient (positions, seek bar, play/pause toggle, loading
// indicator, title) and keeps them up to date; a bound control sends its request to the receiver.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one RemoteMediaClient at a time: the constructor registers for session events and attaches
 * an already connected session, and every attach detaches the previous client first. Once
 * attached, status and metadata updates reach every bound controller through onMediaStatusUpdated
 * and then the post listener, while progress updates, asked for every PROGRESS_PERIOD_MS, go only
 * to ProgressController instances. A controller bound while a client is attached is connected at
 * once, and each loop walks a copy of the list, so a callback may bind more controllers. dispose
 * must be called to unregister from the session manager.
 */
public class UIMediaController {

    private static final long PROGRESS_PERIOD_MS = 1000;

    private final SessionManager mSessionManager;
    private final List<UIController> mControllers = new ArrayList<>();
    private RemoteMediaClient mClient;
    private RemoteMediaClient.Listener mPostListener;

    private final SessionManagerListener<CastSession> mSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            attach(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            detach();
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            detach();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            attach(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            detach();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    private final RemoteMediaClient.Listener mClientListener = new RemoteMediaClient.Listener() {
        @Override
        public void onStatusUpdated() {
            updateControllers();
            if (mPostListener != null) {
                mPostListener.onStatusUpdated();
            }
        }

        @Override
        public void onMetadataUpdated() {
            updateControllers();
            if (mPostListener != null) {
                mPostListener.onMetadataUpdated();
            }
        }

        @Override
        public void onQueueStatusUpdated() {
            if (mPostListener != null) {
                mPostListener.onQueueStatusUpdated();
            }
        }

        @Override
        public void onPreloadStatusUpdated() {
            if (mPostListener != null) {
                mPostListener.onPreloadStatusUpdated();
            }
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            for (UIController controller : new ArrayList<>(mControllers)) {
                controller.onSendingRemoteMediaRequest();
            }
            if (mPostListener != null) {
                mPostListener.onSendingRemoteMediaRequest();
            }
        }

        @Override
        public void onAdBreakStatusUpdated() {
            if (mPostListener != null) {
                mPostListener.onAdBreakStatusUpdated();
            }
        }
    };

    private final RemoteMediaClient.ProgressListener mProgressListener = new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progressMs, long durationMs) {
            for (UIController controller : new ArrayList<>(mControllers)) {
                if (controller instanceof ProgressController) {
                    ((ProgressController) controller).onProgressUpdated(progressMs, durationMs);
                }
            }
        }
    };

    public UIMediaController(Activity activity) {
        mSessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        mSessionManager.addSessionManagerListener(mSessionListener, CastSession.class);
        CastSession session = mSessionManager.getCurrentCastSession();
        if (session != null && session.isConnected()) {
            attach(session);
        }
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        mPostListener = listener;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mClient;
    }

    public void dispose() {
        detach();
        mSessionManager.removeSessionManagerListener(mSessionListener, CastSession.class);
        mControllers.clear();
        mPostListener = null;
    }

    public void bindViewToUIController(View view, UIController controller) {
        addController(controller);
    }

    /**
     * showPlaceholder has no effect in this stub, unlike the library, which uses it to decide
     * whether placeholder text is shown while no media is loaded.
     */
    public void bindTextViewToStreamPosition(final TextView view, boolean showPlaceholder) {
        addController(new ProgressController() {
            @Override
            void onProgressUpdated(long progressMs, long durationMs) {
                view.setText(DateUtils.formatElapsedTime(progressMs / 1000));
            }
        });
    }

    public void bindTextViewToStreamDuration(final TextView view) {
        addController(new ProgressController() {
            @Override
            void onProgressUpdated(long progressMs, long durationMs) {
                view.setText(durationMs > 0 ? DateUtils.formatElapsedTime(durationMs / 1000) : "");
            }
        });
    }

    /**
     * The bar follows the position; the user's drag seeks the receiver.
     */
    public void bindSeekBar(final SeekBar seekBar) {
        final ProgressController controller = new ProgressController() {
            boolean mTracking;

            @Override
            void onProgressUpdated(long progressMs, long durationMs) {
                seekBar.setEnabled(durationMs > 0);
                if (!mTracking) {
                    seekBar.setMax((int) Math.max(0, durationMs));
                    seekBar.setProgress((int) progressMs);
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                RemoteMediaClient client = controller.getRemoteMediaClient();
                if (client != null) {
                    client.seek(bar.getProgress());
                }
            }
        });
        addController(controller);
    }

    public void bindViewToLoadingIndicator(final View view) {
        addController(new UIController() {
            @Override
            public void onMediaStatusUpdated() {
                MediaStatus status = getRemoteMediaClient() == null ? null : getRemoteMediaClient().getMediaStatus();
                boolean buffering = status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING;
                view.setVisibility(buffering ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Shows pause while playing, play while paused (stop instead of pause for live media when a
     * stop drawable is given); a tap sends the matching request.
     */
    public void bindImageViewToPlayPauseToggle(final ImageView view, final Drawable playDrawable,
                                               final Drawable pauseDrawable, final Drawable stopDrawable,
                                               final View loadingIndicator, final boolean hideWhenLoading) {
        final UIController controller = new UIController() {
            @Override
            public void onMediaStatusUpdated() {
                RemoteMediaClient client = getRemoteMediaClient();
                MediaStatus status = client == null ? null : client.getMediaStatus();
                int state = status == null ? MediaStatus.PLAYER_STATE_UNKNOWN : status.getPlayerState();
                boolean loading = state == MediaStatus.PLAYER_STATE_BUFFERING;
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
                view.setVisibility(loading && hideWhenLoading ? View.INVISIBLE : View.VISIBLE);
                view.setEnabled(client != null && client.hasMediaSession());
                if (state == MediaStatus.PLAYER_STATE_PLAYING || loading) {
                    view.setImageDrawable(client.isLiveStream() && stopDrawable != null ? stopDrawable : pauseDrawable);
                    view.setSelected(true);
                } else {
                    view.setImageDrawable(playDrawable);
                    view.setSelected(false);
                }
            }
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = controller.getRemoteMediaClient();
                if (client == null || !client.hasMediaSession()) {
                    return;
                }
                int state = client.getMediaStatus().getPlayerState();
                if (state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING) {
                    if (client.isLiveStream() && stopDrawable != null) {
                        client.stop();
                    } else {
                        client.pause();
                    }
                } else {
                    client.play();
                }
            }
        });
        addController(controller);
    }

    /**
     * The stand-in's own binding for the title of the media.
     */
    public void bindTextViewToMetadataOfCurrentItem(final TextView view, final String key) {
        addController(new UIController() {
            @Override
            public void onMediaStatusUpdated() {
                MediaInfo info = getRemoteMediaClient() == null ? null : getRemoteMediaClient().getMediaInfo();
                MediaMetadata metadata = info == null ? null : info.getMetadata();
                view.setText(metadata == null ? null : metadata.getString(key));
            }
        });
    }

    private void addController(UIController controller) {
        mControllers.add(controller);
        CastSession session = mSessionManager.getCurrentCastSession();
        if (mClient != null && session != null) {
            controller.onSessionConnected(session);
        }
    }

    private void attach(CastSession session) {
        detach();
        mClient = session.getRemoteMediaClient();
        if (mClient == null) {
            return;
        }
        mClient.addListener(mClientListener);
        mClient.addProgressListener(mProgressListener, PROGRESS_PERIOD_MS);
        for (UIController controller : new ArrayList<>(mControllers)) {
            controller.onSessionConnected(session);
        }
    }

    private void detach() {
        if (mClient == null) {
            return;
        }
        mClient.removeListener(mClientListener);
        mClient.removeProgressListener(mProgressListener);
        mClient = null;
        for (UIController controller : new ArrayList<>(mControllers)) {
            controller.onSessionEnded();
        }
    }

    private void updateControllers() {
        for (UIController controller : new ArrayList<>(mControllers)) {
            controller.onMediaStatusUpdated();
        }
    }

    /**
     * A bound view that follows the stream position.
     */
    private abstract static class ProgressController extends UIController {
        abstract void onProgressUpdated(long progressMs, long durationMs);

        @Override
        public void onMediaStatusUpdated() {
            RemoteMediaClient client = getRemoteMediaClient();
            if (client != null) {
                onProgressUpdated(client.getApproximateStreamPosition(), client.getStreamDuration());
            }
        }
    }
}
