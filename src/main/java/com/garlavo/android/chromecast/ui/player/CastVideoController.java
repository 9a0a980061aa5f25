/*
 * Hosts cast playback controls inside a frame layout and drives playback of a content provider on
 * the connected receiver. setup must run first: it binds a new UIMediaController to every
 * descendant that implements ICastControl, adds the media route button, and listens for connection
 * and remote status changes. openVideo then hands the provider to those descendants and shows the
 * view, and either lets the connection view show a confirmation or starts playback with an
 * optional seek. Progress callbacks keep the last known position, and status updates report
 * completion or errors to the listeners. dispose, which also runs on detach, removes what setup
 * and play registered.
 */
package com.garlavo.android.chromecast.ui.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.common.api.ResultCallback;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.interfaces.OnPlayNowListener;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.ui.player.listener.OnCastCompletionListener;
import com.garlavo.android.chromecast.ui.player.widget.CastControllerCenterView;
import com.garlavo.android.chromecast.ui.player.widget.CastControllerConnectionView;
import com.garlavo.android.chromecast.ui.player.widget.ICastControl;
import com.garlavo.android.chromecast.utils.CastUtil;

public class CastVideoController extends FrameLayout {

    private NLCastManager mCastManager;

    private UIMediaController mUIMediaController;

    private CastControllerListener mCastControllerListener;

    /**
     * When true, a status update reports DIFFERENT_VIDEO if the receiver is not casting
     * mCurrentProvider's content id.
     */
    private boolean mStrictMode = true;

    private CastControllerCenterView mCastControllerView;

    private View mLoadingView;

    private NLCastProvider mCurrentProvider;

    /**
     * Last known playback position from the progress listener, replaced by the stream duration on
     * completion; it is 0 before any progress arrives.
     */
    private long mPosition;

    private CastControllerConnectionView mConnectionView;

    private OnCastCompletionListener mOnCastCompletionListener;

    public CastVideoController(Context context) {
        super(context);
    }

    public CastVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastVideoController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either view may be absent from the layout, so every later use checks for null.
        mLoadingView = findViewById(R.id.cast_controller_loading_view);
        mConnectionView = (CastControllerConnectionView) findViewById(R.id.m_connection_panel);
    }

    public void setCurrentVideo(NLCastProvider mCurrentProvider) {
        this.mCurrentProvider = mCurrentProvider;
        onPlayVideo(this, mCurrentProvider);
    }

    /**
     * Visits the view and all its descendants depth first, so ICastControl views nested in any
     * group still receive the provider; an ICastControl group is notified before its children.
     */
    private void onPlayVideo(View view, NLCastProvider provider) {
        if (view == null || provider == null) {
            return;
        }

        if (view instanceof ICastControl) {
            ((ICastControl) view).onPlayVideo(provider);
        }

        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    onPlayVideo(((ViewGroup) view).getChildAt(i), provider);
                }
            }
        }
    }

    /**
     * Same recursive walk as onPlayVideo, handing the one shared controller to each ICastControl
     * so they all follow the same remote media session.
     */
    protected void bindCastController(View view, UIMediaController controller) {
        if (view == null || controller == null) {
            return;
        }

        if (view instanceof ICastControl) {
            ((ICastControl) view).onBindCastController(controller);
        }

        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    bindCastController(((ViewGroup) view).getChildAt(i), controller);
                }
            }
        }
    }

    public long getCurrentPosition() {
        return mPosition;
    }

    /**
     * && binds tighter than ||, so this is true when there is no manager, or when both playback
     * status and idle reason are 1.
     */
    public boolean isCompleted() {
        return mCastManager == null || 1 == mCastManager.getPlaybackStatus()
                && 1 == mCastManager.getIdleReason();
    }

    public void setOnCastCompletionListener(OnCastCompletionListener onCastCompletionListener) {
        this.mOnCastCompletionListener = onCastCompletionListener;
    }

    private final RemoteMediaClient.Listener mRemoteMediaClientListener = new RemoteMediaClient.Listener() {

        @Override
        public void onSendingRemoteMediaRequest() {

        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onStatusUpdated() {
            // mCastManager is non-null here because setup installs this listener only after
            // assigning it. Example: a duration of 600000 with the approximate position back at 0
            // sets mPosition to 600000 and skips the error checks.
            if (1 == mCastManager.getPlaybackStatus()
                    && 1 == mCastManager.getIdleReason()
                    && mCastManager.getRemoteMediaClient() != null
                    && mCastManager.getRemoteMediaClient().getApproximateStreamPosition() == 0
                    && mCastManager.getRemoteMediaClient().getStreamDuration() > 0) {
                // finished while idle with the position reset to 0, so report the full duration as the position
                mPosition = mCastManager.getRemoteMediaClient().getStreamDuration();
                onCompletion();
                return;
            }

            if (mCastControllerListener != null) {
                RemoteMediaClient remoteMediaClient = mCastManager.getRemoteMediaClient();
                // The two checks are independent, so a single update can report both NO_CONNECTION
                // and DIFFERENT_VIDEO.
                if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession() || !mCastManager.isCastingVideo()) {
                    mCastControllerListener.onError(CastControllerListener.ErrorType.NO_CONNECTION);
                }
                if (mStrictMode && mCurrentProvider != null && !mCastManager.isCasting(mCurrentProvider.getContentId())) {
                    mCastControllerListener.onError(CastControllerListener.ErrorType.DIFFERENT_VIDEO);
                }
            }
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }
    };

    private final OnCastConnectionChangeListener mConnectionChangedListener =
            new OnCastConnectionChangeListener() {
        @Override
        public void onConnectionChange(boolean isConnect) {
            // Only a disconnection hides the view; reconnecting does not show it again from here.
            if (!isConnect) {
                hide();
            }
        }
    };

    private final OnPlayNowListener mPlayNowListener = new OnPlayNowListener() {
        @Override
        public boolean onPlay() {
            // Runs when the connection view's confirmation asks to play, and starts
            // mCurrentProvider through the manager directly, without play's seek or progress
            // listener.
            mCastManager.playNow(mCurrentProvider);
            return false;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The UIMediaController is disposed here, so setup has to run again after the view is
        // reattached.
        dispose();
    }

    public void setup(Activity activity, NLCastManager castManager) {
        // An absent or unavailable manager leaves any earlier setup in place. Otherwise the
        // earlier setup is disposed first so its listeners are not registered twice.
        if (castManager == null || !castManager.isAvailable()) {
            return;
        }

        dispose();

        mCastManager = castManager;
        mCastManager.addConnectionChangeListener(mConnectionChangedListener);
        mCastManager.addMediaRouterButton(getContext(), (ViewGroup) findViewById(R.id.cast_controller_cast_button_view));

        mUIMediaController = new UIMediaController(activity);

        bindCastController(this, mUIMediaController);
        // Looked up after binding; setCollapsed does nothing until this view is found.
        mCastControllerView = (CastControllerCenterView) findViewById(R.id.cast_controller_center_view);

        mUIMediaController.setPostRemoteMediaClientListener(mRemoteMediaClientListener);

        if (castManager != null) {
            if (castManager.isConnected()) {
                show();
            } else {
                hide();
            }
        }
    }


    public void setCollapsed(boolean collapsed) {
        if (mCastControllerView != null) {
            mCastControllerView.setCollapsed(collapsed);
        }
    }

    public void dispose() {
        if (mUIMediaController != null) {
            // Clearing the post listener before disposing stops further status callbacks from
            // reaching this view.
            mUIMediaController.setPostRemoteMediaClientListener(null);
            mUIMediaController.dispose();
        }

        if (mCastManager != null) {
            // Undoes the progress registration from play and the connection registration from
            // setup.
            mCastManager.removeProgressListener(mProgressListener);
            mCastManager.removeConnectionChangeListener(mConnectionChangedListener);
        }
    }

    public void openVideo(NLCastProvider provider) {
        openVideo(provider, false);
    }


    public void openVideo(NLCastProvider provider, long position) {
        openVideo(provider, false, position);
    }

    public void openVideo(NLCastProvider provider, boolean forcePlay) {
        openVideo(provider, forcePlay,0);
    }


    /**
     * Shows the confirmation for a provider without making it current or playing it; the caller's
     * listener decides what happens on confirm. Returns true only when the connection view reports
     * that a dialog is showing.
     */
    public boolean showConfirmView(final NLCastProvider provider, final OnPlayNowListener playNowListener) {
        boolean isDialogShowing = false;
        if (mCastManager == null || !mCastManager.isConnected() || provider == null) {
            if (mCastControllerListener != null) {
                mCastControllerListener.onError(CastControllerListener.ErrorType.NO_CONNECTION);
            }
        } else {
            show();

            if (mConnectionView != null && mConnectionView.cast(provider, false, playNowListener)) {
                isDialogShowing = true;
                hideLoading();
            }
        }

        return isDialogShowing;
    }

    public void openVideo(final NLCastProvider provider, boolean forcePlay, final long position) {
        if (mCastManager == null || !mCastManager.isConnected() || provider == null) {
            if (mCastControllerListener != null) {
                mCastControllerListener.onError(CastControllerListener.ErrorType.NO_CONNECTION);
            }
        } else {
            setCurrentVideo(provider);
            show();

            // When forcePlay is true the cast call is skipped and playback starts at once, so cast
            // only ever receives false here. Example: openVideo(p) passes forcePlay false and
            // position 0, so if no dialog appears it plays with no seek.
            boolean isDialogShowing = !forcePlay && mConnectionView != null
                    && mConnectionView.cast(provider, forcePlay, mPlayNowListener);
            if (isDialogShowing) {
                hideLoading();
            } else {
                play(provider, position);
            }
        }
    }

    private void play(NLCastProvider provider, final long position) {
        if (mConnectionView != null) {
            mConnectionView.showConnectionView();
        }

        // Content that is already casting is not loaded again or seeked, but the progress listener
        // is still added so mPosition keeps tracking it. A seek runs only after a non-null load
        // result and a position above 0.
        if (!mCastManager.isCasting(provider.getContentId())) {
            mCastManager.playNow(provider, new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    if (mediaChannelResult != null) {
                        if (position > 0) {
                            mCastManager.seek(position, null);
                        }
                    }
                }
            });
        }

        mCastManager.addProgressListener(mProgressListener);
    }

    public boolean isStrictMode() {
        return mStrictMode;
    }

    public void setStrictMode(boolean mStrictMode) {
        this.mStrictMode = mStrictMode;
    }


    public CastControllerListener getCastControllerListener() {
        return mCastControllerListener;
    }

    public void setCastControllerListener(CastControllerListener mCastControllerListener) {
        this.mCastControllerListener = mCastControllerListener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void showLoading() {
        show();
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites mPosition on every update; the duration is ignored.
     */
    private final RemoteMediaClient.ProgressListener mProgressListener =
            new RemoteMediaClient.ProgressListener() {
        @Override
        public void onProgressUpdated(long progress, long duration) {
            mPosition = progress;
        }
    };

    protected void onCompletion() {
        // Completion is reported only when the manager's current provider matches
        // mCurrentProvider, so the end of some other content is not passed on.
        if (mCastManager != null && mCurrentProvider != null
                && CastUtil.equals(mCastManager.getCastProvider(), mCurrentProvider)
                && mOnCastCompletionListener != null) {
            mOnCastCompletionListener.onCompletion();
        }
    }
}
