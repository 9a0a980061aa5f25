/*
 * Fragment that plays one AHLVideoResuest in an APPVideoController, either locally or through a
 * connected Chromecast session. The request and an auto-play flag come from the fragment arguments
 * or setVideoReuqest; onFinishCreateView wires the views and starts playback at once when
 * auto-play is set, otherwise it waits for the play button or a call to processPlay. Every
 * playback path builds a MediaRequest from the request's URL, attaches tracking analytics when
 * available and stores it in mMediaRequest before opening it. The position captured in onPause is
 * replayed from onStart, restart requests from the controller replay from the position they carry,
 * and the host hears of back presses and completion through OnPlayerEventListener.
 */
package com.garlavo.ahl.library.player;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLFragment;
import com.garlavo.ahl.library.manager.ChromeCastManager;
import com.garlavo.ahl.library.util.TrackingUtil;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.nlplayer.NLCastMediaConnection;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.control.impl.CommonVideoView;

public class NewPlayerFragment extends BaseAHLFragment {
    private View centerPlay;
    private APPVideoController mController;
    private CommonVideoView videoView;
    private View m_back;
    private TextView m_title;
    private Button mVideoPlayBtn;
    private RelativeLayout mVideoPreventTouch;
    private Handler handler;
    /**
     * Last request built by any play path; openVideo opens nothing while it is still null.
     */
    private MediaRequest mMediaRequest;
    private FrameLayout mRouterView;
    /**
     * Captured in onPause and replayed by onStart only when greater than zero; onStart then sets
     * it to -1 so the same position is not replayed again.
     */
    private long mCurrentPostition;
    /**
     * Request to play; both play methods return without doing anything while it is null.
     */
    private AHLVideoResuest videoReuqest;
    /**
     * From the arguments, default false; when true the fragment plays as soon as its view is
     * built, starts full screen and hides the full-screen button.
     */
    private boolean isAutoPlay;
    private ImageButton m_full_screen;
    private OnPlayerEventListener playerEventListener;


    /**
     * Host callbacks: a back press (after the media has been released) and the end of playback.
     */
    public interface OnPlayerEventListener {
        void onBackButtonPressed();

        void onVideoCompletion();

    }

    /**
     * With a listener set, the back button releases the media and notifies it; without one, back
     * only leaves full screen.
     */
    public void setOnPlayerEventListener(OnPlayerEventListener itemClicking) {
        this.playerEventListener = itemClicking;
    }

    @Override
    protected int getLayout() {
        return R.layout.new_player_fragment;
    }

    /**
     * Order matters: the handler must exist before the play button can post to it, initData must
     * fill videoReuqest and isAutoPlay before initView reads them for the title and full-screen
     * setup, and whetherToPlay needs mController from initView.
     */
    @Override
    protected void onFinishCreateView(View rootView, Bundle savedInstancesState) {
        super.onFinishCreateView(rootView, savedInstancesState);
        initHandler();
        initData();
        initView(rootView);
        whetherToPlay();
    }

    private void whetherToPlay() {
        if (isAutoPlay) {
            processPlay();
        }
    }

    /**
     * If the arguments also carry a request, initData replaces this value when the view is
     * created.
     */
    public void setVideoReuqest(AHLVideoResuest videoReuqest) {
        this.videoReuqest = videoReuqest;
    }

    /**
     * A missing bundle or missing key leaves the field as it was, so without arguments isAutoPlay
     * stays false.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(Extras.key(K.VIDEO.VIDEO_REQUEST))) {
                videoReuqest = (AHLVideoResuest) bundle.getSerializable(Extras.key(K.VIDEO.VIDEO_REQUEST));
            }
            if (bundle.containsKey(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY))) {
                isAutoPlay = bundle.getBoolean(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY));
            }
        }
    }

    private void initHandler() {
        // A no-argument Handler binds to the looper of the creating thread, here the thread that
        // builds the view, so posted runnables run there.
        handler = new Handler();
    }

    /**
     * initVideoController must run before initCastController, which attaches the cast connection
     * and restart listener to mController.
     */
    private void initView(View rootView) {
        initTouchPreventView(rootView);
        initCommonVideoView(rootView);
        initVideoController(rootView);
        initCastController(rootView);
        initPlayButton(rootView);
    }



    private void initCastController(View rootView) {
        // Gives the controller a cast media connection; mRequestRestartListener then decides what
        // happens when the controller asks for a restart.
        mController.setMediaConnection(new NLCastMediaConnection(getActivity()));
        mController.setOnRequestRestartListener(mRequestRestartListener);
    }

    private void initPlayButton(View rootView) {
        mVideoPlayBtn = (Button) rootView.findViewById(R.id.videoPlayBtn);
        mVideoPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    processPlay();
                    // Hides the overlay and play button a second time, 50 ms after processPlay has
                    // already hidden them once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tooglePrevent(false, false);
                        }
                    }, 50);
                }
            }
        });
    }

    /**
     * Releases any current media first, so each call starts the request over from the beginning
     * with no seek, and hides the overlay and play button.
     */
    public void processPlay() {
        releaseVideo();
        tooglePrevent(false, false);
        play();
    }

    /**
     * The cast connection picks the destination: when connected, a cast provider built from the
     * request is handed over with no seek; otherwise the request opens locally, with analytics
     * attached only when setRequestByGame returns parameters.
     */
    private void play() {
        if (videoReuqest == null) {
            return;
        }
        String playUrl = videoReuqest.getVideoUrl();
        NLTrackingMediaParams mTrackingParams = null;
        if (NLCast.getManager().isConnected()) {
            NLCastProvider castProvider = ChromeCastManager.getChromeCastManager().builderCastProvider(videoReuqest,
                    getActivity());
            playVideoOnChrome(castProvider, playUrl, null);
        } else {
            MediaRequest mediaRequest = generateRequest(playUrl);
            this.mMediaRequest = mediaRequest;
            mTrackingParams = setRequestByGame(playUrl);
            if (mTrackingParams != null) {
                mController.setMediaAnalytics(NLTracking.getInstance().getMediaAnalytics(mTrackingParams));
            }
            mController.openMedia(mediaRequest);
        }
    }

    /**
     * Same routing as play(), but resumes at p: on a cast session seekTo is called after opening,
     * locally the seek is set to apply once the media is prepared. For example, a position of
     * 42000 saved in onPause reaches here from onStart as p = 42000.
     */
    private void play(long p) {
        if (videoReuqest == null) {
            return;
        }
        String playUrl = videoReuqest.getVideoUrl();
        NLTrackingMediaParams mTrackingParams = null;
        if (NLCast.getManager().isConnected()) {
            NLCastProvider castProvider = ChromeCastManager.getChromeCastManager().builderCastProvider(videoReuqest,
                    getActivity());
            playVideoOnChrome(castProvider, playUrl, p);
        } else {
            MediaRequest mediaRequest = generateRequest(playUrl);
            this.mMediaRequest = mediaRequest;
            mTrackingParams = setRequestByGame(playUrl);
            if (mTrackingParams != null) {
                mController.setMediaAnalytics(NLTracking.getInstance().getMediaAnalytics(mTrackingParams));
            }
            openVideo(mediaRequest, p);
        }
    }


    /**
     * The cast provider travels inside the MediaRequest under NLCastProvider.KEY; a null p opens
     * without seeking.
     */
    private void playVideoOnChrome(NLCastProvider castProvider, String streamUrl, Long p) {
        MediaRequest mediaRequest = generateRequest(streamUrl);
        this.mMediaRequest = mediaRequest;
        NLTrackingMediaParams mTrackingParams = setRequestByGame(streamUrl);
        if (mTrackingParams != null) {
            mController.setMediaAnalytics(NLTracking.getInstance().getMediaAnalytics(mTrackingParams));
        }
        mediaRequest.putParam(NLCastProvider.KEY, castProvider);
        mController.openMedia(mediaRequest);
        if (p != null) {
            mController.seekTo(p);
        }
    }


    /**
     * The seek is stored on the request before opening, so the controller applies it after
     * preparation rather than through a separate seekTo call.
     */
    private void openVideo(MediaRequest mediaRequest, Long p) {
        if (p != null)
            mediaRequest.setSeekWhenPrepared(p);
        if (mediaRequest == null || mMediaRequest == null) {
            return;
        }
        mController.openMedia(mediaRequest);
    }

    private MediaRequest generateRequest(String playUrl) {
        MediaRequest mediaRequest = new MediaRequest(playUrl);
        return mediaRequest;
    }

    /**
     * Live videos get tracking parameters built from the request plus the play URL, on-demand
     * videos from the request alone; callers skip analytics on a null result. Requires
     * videoReuqest to be non-null, which both play methods check first.
     */
    private NLTrackingMediaParams setRequestByGame(String m) {
        NLTrackingMediaParams result;
        if (videoReuqest.isVideoLive()) {
            result = TrackingUtil.newTrackingMediaParams(videoReuqest, m);
        } else {
            result = TrackingUtil.newTrackingMediaParams(videoReuqest);
        }
        return result;
    }

    /**
     * An empty or null description leaves whatever title the layout already shows.
     */
    private void setVideoTitle() {
        if (m_title != null && videoReuqest != null && !TextUtils.isEmpty(videoReuqest.getVideoDescription())) {
            m_title.setText(videoReuqest.getVideoDescription());
        }
    }

    private void initTouchPreventView(View rootView) {
        mVideoPreventTouch = (RelativeLayout) rootView
                .findViewById(R.id.videoPreventTouch);
        mVideoPreventTouch
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

    }


    /**
     * Registers mPlayerCallback and full-screen behavior on the controller before
     * initVideoControllerDetail looks up child views inside it.
     */
    private void initVideoController(View rootView) {
        mController = (APPVideoController) rootView
                .findViewById(R.id.sticky_video_controller);
        mController.showMessage("");
        mController.setAlwaysFullscreen(true);
        mController.setSupportFullScreenControls(true);
        mController.setPlayerCallback(mPlayerCallback);
        initVideoControllerDetail();
    }

    /**
     * Each lookup here searches mController's own view tree, so it must follow the controller
     * assignment; setCommonVideoViewSize also relies on isAutoPlay from initData.
     */
    private void initVideoControllerDetail() {
        whetherShowFrenchLoadingMessage();
        showDescView();
        initBackButton();
        initTitle();
        initFullScreenButton();
        wheherToShowFullScreenButton();
        setCommonVideoViewSize(isAutoPlay);
    }


    /**
     * Only when CommonUtil reports French is the loading text replaced with the M_LOADING string.
     */
    private void whetherShowFrenchLoadingMessage() {
        if (CommonUtil.isFrench()) {
            TextView m_loading_text = (TextView) mController
                    .findViewById(R.id.m_loading_text);
            m_loading_text.setText(getString(R.string.M_LOADING));
        }
    }

    /**
     * Auto-play starts the video full screen via setCommonVideoViewSize, so the full-screen button
     * is hidden; otherwise it is shown.
     */
    private void wheherToShowFullScreenButton() {
        if (isAutoPlay) {
            hideFullScreenButton();
        } else {
            showFullScreenButton();
        }
    }


    private void initFullScreenButton() {
        m_full_screen = (ImageButton) mController.findViewById(R.id.m_full_screen);
    }

    /**
     * Valid only after initFullScreenButton has found the button.
     */
    public void hideFullScreenButton() {
        m_full_screen.setVisibility(View.GONE);
    }

    public void showFullScreenButton() {
        m_full_screen.setVisibility(View.VISIBLE);
    }


    private void initTitle() {
        m_title = (TextView) mController.findViewById(R.id.m_title);
        setVideoTitle();
    }

    private void initBackButton() {
        m_back = mController.findViewById(R.id.m_back);
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    if (playerEventListener != null) {
                        mController.releaseMedia();
                        playerEventListener.onBackButtonPressed();
                    } else if (mController.isFullScreen()) {
                        mController.setFullScreen(false);
                    }
                }
            }
        });
    }

    /**
     * Hides the controller's description view.
     */
    private void showDescView() {
        View view = mController.findViewById(R.id.m_description);
        view.setVisibility(View.GONE);
    }

    private void initCommonVideoView(View rootView) {
        videoView = (CommonVideoView) rootView.findViewById(R.id.video_view);
    }

    /**
     * The current and initial full-screen flags are always set to the same value.
     */
    private void setCommonVideoViewSize(boolean isNeedFullScreen) {
        if (isNeedFullScreen) {
            videoView.setFullScreen(true);
            videoView.setInitializeFullScreen(true);
        } else {
            videoView.setFullScreen(false);
            videoView.setInitializeFullScreen(false);
        }
    }

    /**
     * Clears only the current full-screen state; the initial full-screen flag keeps its value.
     * Does nothing before the view is built.
     */
    public void setFullScreenRollBack() {
        if (videoView != null) {
            videoView.setFullScreen(false);
        }
    }

    /**
     * Reports false before the video view has been found.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (videoView != null) {
            isPlaying = videoView.isPlaying();
        }
        return isPlaying;
    }

    /**
     * The first flag controls the touch overlay, the second the play button; each becomes GONE
     * when false. Nothing changes while the overlay is not yet found. onError passes (true,
     * false): overlay shown, play button hidden.
     */
    public void tooglePrevent(boolean isShowLayout, boolean isShowPlay) {
        int visibleValue = 0;
        if (mVideoPreventTouch != null) {
            visibleValue = isShowLayout ? View.VISIBLE : View.GONE;
            mVideoPreventTouch.setVisibility(visibleValue);
            visibleValue = isShowPlay ? View.VISIBLE : View.GONE;
            mVideoPlayBtn.setVisibility(visibleValue);
        }
    }

    /**
     * Safe to call before the controller exists; it then does nothing.
     */
    public void releaseVideo() {
        if (mController != null)
            mController.releaseMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonVideoController controller = CommonVideoController
                .find(getActivity());
    }

    @Override
    public void onPause() {
        // Saves the position so onStart can resume from it after the fragment comes back.
        super.onPause();
        if (mController != null)
            mCurrentPostition = mController.getCurrentPosition();
        CommonVideoController controller = CommonVideoController
                .find(getActivity());
    }

    private final MediaControl.OnRequestRestartListener mRequestRestartListener = new MediaControl.OnRequestRestartListener() {
        @Override
        public boolean onRequestRestart(Long arg) {
            // The current media is always released; playback restarts only when the controller
            // supplies a position, so a null argument leaves the player stopped.
            mController.releaseMedia();
            if (arg != null) {
                play(arg);
            }
            return true;
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A saved position of 0 or -1 replays nothing, so the first start (field still 0) and a
        // start whose position was already used both skip this. Example: onPause saves 15000,
        // onStart calls play(15000) and then resets the field to -1.
        if (mCurrentPostition > 0) {
            play(mCurrentPostition);
        }
        mCurrentPostition = -1;
    }

    @Override
    public void onDestroy() {
        // Releases the media before the fragment is torn down.
        mController.releaseMedia();
        super.onDestroy();
    }

    /**
     * Only completion and error act here; the other callbacks are left empty.
     */
    private APPVideoController.PlayerCallback mPlayerCallback = new APPVideoController.PlayerCallback() {

        @Override
        public void onPreparing(MediaRequest mediaRequest) {
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompletion() {
            if (playerEventListener != null) {
                playerEventListener.onVideoCompletion();
            }
        }

        @Override
        public void pauseMedia() {

        }

        @Override
        public void resumeMedia() {

        }

        // Shows the overlay with the play button hidden. Local media is released, but while a cast
        // session is connected the media is left open.
        @Override
        public void onError(CharSequence message) {
            tooglePrevent(true, false);
            if (!NLCast.getManager().isConnected()) {
                releaseVideo();
            }
        }

    };
}
