/*
 * Hosts a video player inside a fragment. On view creation it inflates the controller view, builds
 * an inner VideoHolder around the current request, and opens the video when auto-play is set.
 * Public play, pause, resume and stop calls, and the fragment's resume, pause and destroy
 * callbacks, are forwarded to that holder; each does nothing until the holder exists. The holder
 * reports player states back through onVideoStateChanged, which drives full-screen switching,
 * start-event tracking, the open-to-prepared flag and what happens when playback completes.
 * Full-screen state is shared with the view pager, the optional FullScreenSupport and the video
 * view's move listener.
 */
package com.garlavo.ahl.library.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.account.AHLLoginResult;
import com.garlavo.ahl.library.base.BaseAHLFragment;
import com.garlavo.ahl.library.component.FullscreenHelper;
import com.garlavo.ahl.library.googletracker.TrackInfo;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.interfaces.FullScreenSupport;
import com.garlavo.ahl.library.widget.AHLVideoView;
import com.garlavo.ahl.library.widget.AHLViewPage;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.media.controller.bean.BaseVideoRequest;
import com.garlavo.media.controller.widget.neu.AbstractBaseVideoController;
import com.garlavo.media.controller.widget.neu.AbstractVideoHolder;
import com.garlavo.media.controller.widget.neu.VideoDebugHelper;
import com.garlavo.media.core.widget.VideoView;

/**
 * The ValidFragment lint check is suppressed because the class declares a constructor with
 * arguments next to the empty one.
 */
@SuppressLint("ValidFragment")
public class PlayerFragment extends BaseAHLFragment implements AHLPlayerSupporter,AHLVideoView.OnFullScreenDisableMoveListener {
    private VideoHolder mVideoHolder;
    private VideoController mVideoController;
    private AHLVideoView mVideoView;
    private AHLVideoResuest mVideoRequest;
    /**
     * Read only in initVideoConntorller, so it must be set before the view is created to affect
     * the full-screen button.
     */
    private boolean isNeedFullScreenBtn;
    private boolean isAutoPlay;
    private boolean mIsFullScreen;
    /**
     * True from the VIDEO_OPEN state until VIDEO_PREPARED or VIDEO_RELEASE arrives, and exposed
     * through isDurPreAndComp.
     */
    private boolean mIsDurPreAndComp;

    private FullScreenSupport mFullScreenSupporter;
    /**
     * Replaced by every new VideoHolder and handed to FullscreenHelper both to enter full screen
     * and to roll it back.
     */
    private FullscreenHelper.FullscreenToken mToken;

    public PlayerFragment() {

    }

    /**
     * The request goes through setVideoRequest so a null request or null URL is normalized before
     * the holder is built.
     */
    public PlayerFragment(AHLVideoResuest videoRequest, boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        setVideoRequest(videoRequest);
    }

    /**
     * get the layout of the fragment
     *
     * @return layout id
     */
    @Override
    protected int getLayout() {
        return R.layout.fragment_video_player;
    }

    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    protected void onFinishCreateView(View rootView, Bundle savedInstanceState) {
        super.onFinishCreateView(rootView, savedInstanceState);
        // The controller is inflated before the holder is built, so findVideoController already
        // has a view to return.
        initVideoConntorller();
        // A view recreated on the same instance drops the previous holder's player and receiver
        // before replacing it.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.unRegisterReceiver(getActivity());
        }
        mVideoHolder = new VideoHolder(mVideoRequest);
        mVideoHolder.registerReceiver(getActivity());
        // Without auto-play the holder is only prepared; playVideo must be called to start
        // playback.
        if (isAutoPlay) {
            mVideoHolder.openVideo();
        }
    }

    private void initVideoConntorller() {
        mVideoController = (VideoController) getLayoutInflater().inflate(R.layout.comp_video_controller, null, false);
        View fullScreen = mVideoController.findViewById(R.id.full_screen);
        fullScreen.setVisibility(isNeedFullScreenBtn ? View.VISIBLE : View.GONE);
    }

    public void setNeedFullScreenBtn(boolean isNeedFullScreenBtn) {
        this.isNeedFullScreenBtn = isNeedFullScreenBtn;
    }

    public void setFullScreenSupporter(FullScreenSupport fullScreenSupporter) {
        this.mFullScreenSupporter = fullScreenSupporter;
    }

    @Override
    public void playVideo() {
        // Tears the player down completely before reopening, so each call starts from a fresh
        // player rather than resuming.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.releaseCompletely();
            mVideoHolder.openVideo();
        }
    }

    @Override
    public AHLVideoResuest getVideoRequest() {
        return mVideoRequest;
    }

    @Override
    public void setVideoRequest(AHLVideoResuest videoRequest) {
        // A null request becomes an empty one and a null URL becomes an empty string, so later
        // reads of the request and its URL never see null.
        if (videoRequest == null) {
            mVideoRequest = new AHLVideoResuest();
        } else {
            mVideoRequest = videoRequest;
        }
        if (mVideoRequest.getVideoUrl() == null) {
            mVideoRequest.setVideoUrl("");
        }
        // Keeps an already built holder pointed at the new request.
        if (mVideoHolder != null) {
            mVideoHolder.setVideoRequest(mVideoRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoHolder != null) {
            mVideoHolder.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        // The holder is told about the pause before the framework's own pause work runs.
        if (mVideoHolder != null) {
            mVideoHolder.onActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released, the receiver unregistered and the holder's destroy hook run, all
        // before super.onDestroy.
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.unRegisterReceiver(getActivity());
            mVideoHolder.onActivityDestroy(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public void stopVideo() {
        if (mVideoHolder != null) {
            mVideoHolder.releaseVideo();
            mVideoHolder.releaseCompletely();
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoHolder != null) {
            mVideoHolder.pause();
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoHolder != null) {
            mVideoHolder.resume();
        }
    }
    /**
     * Asks the controller to leave full screen; nothing happens before the controller has been
     * inflated.
     */
    public void setFullScreenRollBack(){
        if(mVideoController != null){
            mVideoController.setFullScreen(false);
        }
    }

    private void setFullScreen(boolean isFullScreen) {
        // The flag is stored even when the view or token is missing, so onFullScreenInterceptMove
        // still reflects the requested mode while FullscreenHelper, the supporter and the view
        // pager are left untouched.
        mIsFullScreen = isFullScreen;
        if (mVideoView == null || mToken == null) {
            return;
        }
        if (isFullScreen) {
            FullscreenHelper.fullscreen(mVideoView, mToken);
        } else {
            FullscreenHelper.rollback(mToken);
        }
        if (mFullScreenSupporter != null) {
            mFullScreenSupporter.setFullScreen(isFullScreen);
        }
        AHLViewPage.setIsFullScreen(mIsFullScreen);
    }
    /**
     * Answers the video view, which registered this fragment as its listener, with the current
     * full-screen flag.
     */
    @Override
    public boolean onFullScreenInterceptMove(){
        return mIsFullScreen;
    }

    public boolean isDurPreAndComp() {
        return mIsDurPreAndComp;
    }

    /**
     * Adapts the player base class to this fragment: it finds the video view in the fragment's
     * layout, uses the fragment's controller, supplies the logged-in user and debug resources, and
     * turns player states into fragment behaviour.
     */
    private class VideoHolder extends AbstractVideoHolder {

        public VideoHolder(BaseVideoRequest request) {
            super(request);
            // Each holder brings a fresh full-screen token. The video view is cast to
            // AHLVideoView, which throws if it is another type, and the fragment registers itself
            // on it as the full-screen move listener.
            mToken = new FullscreenHelper.FullscreenToken();
            PlayerFragment.this.mVideoView = (AHLVideoView) mVideoView;
            PlayerFragment.this.mVideoView.setOnfullScreenDisableMoveListener(PlayerFragment.this);
        }

        public void releaseCompletely() {
            if (mVideoView != null) {
                mVideoView.releaseCompletely();
            }
        }

        @Override
        public VideoView findVideoView() {
            return (VideoView) getRooView().findViewById(R.id.videoView);
        }

        @Override
        public AbstractBaseVideoController findVideoController() {
            return PlayerFragment.this.mVideoController;
        }

        @Override
        public String getUserID() {
            // Returns the logged-in user's name, or null when no login result is available.
            return getUserName();
        }

        private String getUserName() {
            AHLAccountService basicService = AHLAccountService.getInstance();
            AHLLoginResult loginResult = basicService.getLoginResult();
            if (loginResult != null) {
                return loginResult.getUserName();
            }
            return null;
        }

        @Override
        protected VideoDebugHelper.VideoDebugViewResource findVideoDebugView() {
            VideoDebugHelper.VideoDebugViewResource resource = new VideoDebugHelper.VideoDebugViewResource();
            resource.neuVideoDebugViewID = R.id.video;
            resource.debugStringID = R.string.VIDEO_DEBUG_EXPLAIN;
            return resource;
        }

        @Override
        public void onVideoStateChanged(AbstractBaseVideoController.VIDEO_STATE state, int... option) {
            super.onVideoStateChanged(state, option);
            switch (state) {
                case VIDEO_OPEN:
                    // Marks the start of the span between open and prepared, and sends the start
                    // event.
                    mIsDurPreAndComp = true;
                    trackVideoStart();
                    break;
                case VIDEO_PREPARED:
                    mIsDurPreAndComp = false;
                    break;
                case VIDEO_COMPLETION:
                    // An auto-play fragment ends its activity when the video finishes. Otherwise
                    // full screen is rolled back and the supporter, if any, is told the video
                    // stopped.
                    if (isAutoPlay) {
                        getActivity().finish();
                    } else {
                        setFullScreenRollBack();
                        if (mFullScreenSupporter != null) {
                            mFullScreenSupporter.onVideoStop();
                        }
                    }
                    break;
                case VIDEO_RELEASE:
                    mIsDurPreAndComp = false;
                    break;
                case PLAYER_FULLSCREEN:
                    setFullScreen(true);
                    break;
                case PLAYER_FULLSCREEN_OFF:
                    setFullScreen(false);
                default:
                    break;
            }
        }

        /**
         * Sends a video-started event only when both the track info and its formatted label exist.
         * With away team A and home team B the action becomes /video_started/A@B; with no title it
         * ends in an empty segment.
         */
        private void trackVideoStart() {
            TrackInfo trackInfo = getVideoInfo(PlayerFragment.this.mVideoRequest);
            if (trackInfo != null) {
                String videoinfo = TrackerUtil.getVideoInfo(trackInfo);
                if (videoinfo != null) {
                    NLTrackingBasicParams params = new NLTrackingBasicParams();
                    params.put("_trackType", "EVENT");
                    params.put("category", "Video On Demand");
                    String action = "/video_started/{title}";
                    String title = getAction(trackInfo);
                    action = action.replace("{title}", title != null ? title : "");
                    params.put("action", action);
                    params.put("label", videoinfo);
                    NLTracking.getInstance().track(params);
                }
            }
        }

        /**
         * Prefers away@home when both team names pass isValidString, falls back to the video name,
         * and returns null if neither qualifies.
         */
        private String getAction(TrackInfo trackInfo) {
            String action = trackInfo.getAwayTeamName();
            String host = trackInfo.getHomeTeamName();
            String vodtile = trackInfo.getVideoName();
            String title = null;
            if (TrackerUtil.isValidString(action) && TrackerUtil.isValidString(host)) {
                title = action + "@" + host;
            } else if (TrackerUtil.isValidString(vodtile)) {
                title = vodtile;
            }
            return title;
        }

        /**
         * Uses the game ID, or the program ID when the game ID is blank. Builds team-based info
         * when both team names are non-null, description-based info when the names are incomplete
         * but a description exists, and null otherwise.
         */
        private TrackInfo getVideoInfo(AHLVideoResuest mVideoRequest) {
            TrackInfo trackInfo = null;
            if (mVideoRequest == null) {
                return null;
            }
            String id = mVideoRequest.getGameID();
            if (StringUtil.isBlankSpace(id)) {
                id = mVideoRequest.getProgramID();
            }
            String aName = mVideoRequest.getAwayTeamName();
            String hName = mVideoRequest.getHomeTeamName();
            String description = mVideoRequest.getVideoDescription();
            String date = mVideoRequest.getGameDate();
            if (aName != null && hName != null) {
                trackInfo = new TrackInfo(id, aName, hName, date);
            } else if (description != null) {
                trackInfo = new TrackInfo(id, description, date);
            }
            return trackInfo;
        }
    }
}
