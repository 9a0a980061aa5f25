/*
 * Tablet fragment that loads a paged list of video programs for one of three type buttons into a
 * horizontal pull-to-refresh list, and plays a tapped program in an embedded player. Type clicks,
 * pull-down, retry and app broadcasts all reload from page 1 through excuteTask, which builds the
 * page URL in getFeedUrl and runs an AHLTask whose results arrive in DataGetterAction; pull-up and
 * the arrival of page 1 fetch the next page through onScrollRefresh. The current and total page
 * counters and the program list are shared between these steps, and the list is the same instance
 * the adapter draws from. On a tap, onItemClick puts the player in its holder and asks VideoUtil
 * to play; the resulting callback hides the cover view, and releasing the video puts the cover
 * back.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.appconfig.AppConfig_ExternalURL;
import com.garlavo.ahl.library.bean.highlights.HighLights;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.AHLArrayList;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.interfaces.DataGetterListener;
import com.garlavo.ahl.library.interfaces.ERROR;
import com.garlavo.ahl.library.interfaces.FullScreenSupport;
import com.garlavo.ahl.library.player.AHLPlayerPlaySupport;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.NewPlayerFragment;
import com.garlavo.ahl.library.player.PlayerFragment;
import com.garlavo.ahl.library.player.VideoUtil;
import com.garlavo.ahl.library.task.AHLTask;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.widget.HorizontalListView;
import com.garlavo.ahl.library.widget.PullToRefreshHorizontalListView;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.widget.LoadingView;
import com.garlavo.media.control.impl.CommonVideoController;

import java.util.List;

public class HighlightsContentFragmentTablet extends BaseContentFragmentTablet implements
        View.OnClickListener, AdapterView.OnItemClickListener, FullScreenSupport,
        NewPlayerFragment.OnPlayerEventListener {

    private boolean isNeedShowLoding;

    private PlayerFragment mVideoFragment;

    private View mVideoFragmentCoverView;

    private RadioButton mTypeBtnAllVideos;

    private RadioButton mTypeBtnHighLights;

    private RadioButton mTypeBtnShows;

    /**
     * Type filter sent with each feed request and saved through SettingsUtil: 0 selects the
     * all-videos button, 1 highlights and 2 shows.
     */
    private int mType;

    private HorizontalListView mHorizontalListView;

    private HighLightsAdapterTablet mAdapter;

    private LoadingView mLoadingView;

    private AHLTask mAhlTask;

    private DataGetterAction mDataGetterAction;

    /**
     * One-based page number last requested; each response overwrites it with the page number the
     * server reports.
     */
    private int mCurrentPage = 1;

    /**
     * Total pages from the last response; starting at 1 means onScrollRefresh asks for no further
     * page until a response says there are more.
     */
    private int mSumPage = 1;

    /**
     * Shared with the adapter, so programs appended here appear after notifyDataSetChanged;
     * cleared on every refresh.
     */
    private List<Program> mProgramList;

    /**
     * Last program started from onItemClick; used to skip restarting a program that is still
     * playing.
     */
    private Program mCurrentProgram;

    private NewPlayerFragment playerFragment;

    private PullToRefreshHorizontalListView pullToRefreshView;

    private boolean isVisibleToUser;

    private boolean isCurrentFullScreen;

    @Override
    protected void onFinishCreateView(View rootView, Bundle savedInstanceState) {
        super.onFinishCreateView(rootView, savedInstanceState);
        initComponent(rootView);
        setAdapter();
        mDataGetterAction = new DataGetterAction();
        mType = 1;
        refreshBtnState();
        initVideoPlayerView();
    }

    public void onBackPressed() {
        // Full-screen rollback happens only when a player exists and this fragment is the one the
        // user sees.
        if (isCurrentFullScreen && playerFragment != null) {
            if (isVisibleToUser) {
                playerFragment.setFullScreenRollBack();
            }
        }
    }

    public boolean isCurrentFullScreen() {
        return isCurrentFullScreen;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        // When the fragment leaves view, the player's video is released and the cover is shown
        // again.
        if (!isVisibleToUser && playerFragment != null) {
            showVideoCoverView();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initVideoPlayerView() {
        // The player is created with auto-play off and is only placed in the layout when a program
        // is tapped in onItemClick.
        playerFragment = new NewPlayerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY), false);
        playerFragment.setArguments(bundle);

        mVideoFragmentCoverView.setVisibility(View.VISIBLE);
        showVideoCoverView();
    }

    private void showVideoCoverView() {
        // Needs playerFragment to be set, so it is only reached after initVideoPlayerView.
        playerFragment.releaseVideo();
        mVideoFragmentCoverView.setVisibility(View.VISIBLE);
    }

    private void hideVideoCoverView() {
        mVideoFragmentCoverView.setVisibility(View.GONE);
    }

    private void setAdapter() {
        mProgramList = new AHLArrayList<Program>();
        mAdapter = new HighLightsAdapterTablet((BaseAHLActivity) getActivity(), mProgramList);
        mHorizontalListView.setAdapter(mAdapter);
        mHorizontalListView.setOnItemClickListener(this);
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HorizontalListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<HorizontalListView> refreshView) {
                        excuteTask(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<HorizontalListView> refreshView) {
                        onScrollRefresh();
                    }
                });
    }

    /**
     * With isRefresh true the list is emptied and page 1 is loaded; with false the next page is
     * appended. Any earlier task is destroyed before a new one is created.
     */
    private void excuteTask(boolean isRefresh) {
        if (isRefresh) {
            mProgramList.clear();
            mAdapter.notifyDataSetChanged();
        }
        isNeedShowLoding = true;
        if (mAhlTask != null) {
            mAhlTask.destroy();
        }
        mAhlTask = new AHLTask(getTaskContext(), getFeedUrl(isRefresh), mDataGetterAction, new HighLights());
        mAhlTask.execute();
    }

    private String getFeedUrl(boolean isRefresh) {
        if (isRefresh) {
            mCurrentPage = 1;
        } else {
            // Advances one page but never past the total: page 2 of 5 becomes 3, while page 3 of 3
            // stays 3.
            mCurrentPage = mCurrentPage + 1 > mSumPage ? mSumPage : mCurrentPage + 1;
        }
        String url = FeedUtil.getHighLightsFeedUrl(getActivity(), mCurrentPage, mType);
        return url;
    }

    private void initComponent(View view) {
        this.pullToRefreshView = (PullToRefreshHorizontalListView) view
                .findViewById(R.id.comp_high_lights_horizontal_scroll_view);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
        this.pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        this.mHorizontalListView = this.pullToRefreshView.getRefreshableView();
        this.mLoadingView = (LoadingView) view.findViewById(R.id.comp_common_listview_loading);
        this.mLoadingView.applyContentPanel(this.mHorizontalListView);
        this.mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {

            @Override
            public void onRetry(View retryView) {
                excuteTask(true);
            }
        });

        this.mTypeBtnAllVideos = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_all_video);
        this.mTypeBtnAllVideos.setOnClickListener(this);
        // The radio circle is hidden; which type is active is shown only through setSelected in
        // refreshBtnState.
        this.mTypeBtnAllVideos.setButtonDrawable(android.R.color.transparent);

        this.mTypeBtnHighLights = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_highlights);
        this.mTypeBtnHighLights.setOnClickListener(this);
        this.mTypeBtnHighLights.setButtonDrawable(android.R.color.transparent);

        this.mTypeBtnShows = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_shows);
        this.mTypeBtnShows.setOnClickListener(this);
        this.mTypeBtnShows.setButtonDrawable(android.R.color.transparent);

        this.mVideoFragmentCoverView = view.findViewById(R.id.comp_high_lights_cover_view);

        loadAd(view);
    }

    /**
     * Sets up an optional banner image and an optional page image from the app's external URL
     * config; each link is read when its image is clicked, and a null link makes the click do
     * nothing.
     */
    private void loadAd(View view) {
        ImageView adBanner = (ImageView) view.findViewById(R.id.comp_high_lights_ad_banner);
        final AppConfig_ExternalURL externalurl = CustomData.getCurrentInstance().getExternalURL();
        if (externalurl != null) {
            if (adBanner != null) {
                final String bannerUrl = externalurl.getLocHighlightsBannerImage();
                if (bannerUrl != null) {
                    ((BaseActivity) getActivity()).fetchThemedImage(bannerUrl, adBanner);
                    adBanner.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String linkBanner = externalurl.getLocHighlightsBannerLink();
                            if (linkBanner != null) {
                                SettingsUtil.openLink(getActivity(), linkBanner);
                            }
                        }
                    });
                }
            }
            ImageView adPage = (ImageView) view.findViewById(R.id.comp_high_lights_ad_page);
            if (adPage != null) {
                final String pageUrl = CustomData.getCurrentInstance().getExternalURL().getLocHighlightsPageImage();
                if (pageUrl != null) {
                    ((BaseActivity) getActivity()).fetchThemedImage(pageUrl, adPage);
                    adPage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String linkPage = externalurl.getLocHighlightsPageLink();
                            if (linkPage != null) {
                                SettingsUtil.openLink(getActivity(), linkPage);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_high_lights_tablet;
    }

    @Override
    protected void onAppStateChanged(K.BROADCAST state) {
        // These broadcasts reload the list from page 1; any other state is ignored.
        switch (state) {
            case ACTION_REFRESH:
            case ACTION_CURRENT_TEAM_CHANGED:
            case ACTION_ACCOUNT_STATE_CHANGED:
            case ACTION_ACCOUNT_SESSION_TIME_OUT:
                excuteTask(true);
                break;
            default:
                break;
        }
    }

    /**
     * Updated the selection State when Type changed
     */
    private void refreshBtnState() {
        // For type 0, 1 or 2 exactly one button ends up selected.
        this.mTypeBtnAllVideos.setSelected(this.mType == 0);
        this.mTypeBtnHighLights.setSelected(this.mType == 1);
        this.mTypeBtnShows.setSelected(this.mType == 2);
        // Changing the selection also reloads, so every type change starts again from page 1.
        excuteTask(true);
    }

    @Override
    public void onClick(View v) {
        // An unknown id leaves mType unchanged, but the list is still reloaded and the type saved.
        switch (v.getId()) {
            case R.id.fragment_high_lights_type_btn_all_video:
                this.mType = 0;
                break;
            case R.id.fragment_high_lights_type_btn_highlights:
                this.mType = 1;
                break;
            case R.id.fragment_high_lights_type_btn_shows:
                this.mType = 2;
                break;

            default:
                break;
        }

        if (mAhlTask != null) {
            mAhlTask.destroy();
        }
        refreshBtnState();
        saveSettings(mType);
    }

    private void saveSettings(int type) {
        SettingsUtil.setHighLightsType(getActivity(), type);
    }

    @Override
    public void onBackButtonPressed() {
        // Do nothing.
    }

    @Override
    public void onVideoCompletion() {
        playerFragment.releaseVideo();
        showVideoCoverView();
    }

    private class DataGetterAction implements DataGetterListener {

        public DataGetterAction() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onAccess(Object result, String gotDataUrl) {
            // The pull indicator is stopped first, whether or not the response holds programs.
            pullToRefreshView.onRefreshComplete();
            HighLights item = (HighLights) result;
            Program[] programs = item.getPrograms();
            // Paging from the server replaces the local counters, so the next getFeedUrl call
            // works from the server's page number.
            mCurrentPage = item.getPaging().getPageNumber();
            mSumPage = item.getPaging().getTotalPages();
            // When the response has no program array, nothing is added and the loading view is
            // left as it was.
            if (programs != null) {
                for (Program program : programs) {
                    mProgramList.add(program);
                }

                mAdapter.notifyDataSetChanged();
                if (mLoadingView != null) {
                    mLoadingView.showContent();
                }
                // Only an empty list after appending leads here; that error has no retry button.
                if (mProgramList.size() <= 0) {
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
                Log.i("highlights", "num" + mHorizontalListView.getLastVisiblePosition());
                // After page 1 arrives, page 2 is requested right away if one exists: with 4 total
                // pages page 2 loads at once, with 1 page onScrollRefresh just ends the refresh.
                if (mCurrentPage == 1) {
                    onScrollRefresh();
                }
            }
        }

        @Override
        public void onError(ERROR error, String gotDataUrl) {
            pullToRefreshView.onRefreshComplete();
            switch (error) {
                case GEO_BLOCKED_AREA:
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
                    break;
                default:
                    mLoadingView.setSupportRetryView(true);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mProgramList == null || mProgramList.size() <= 0) {
            return;
        }
        Program program = mProgramList.get(position);
        // Playback restarts unless the tapped program equals the current one and the player is
        // still playing: tapping the playing program does nothing, but tapping it after it stops
        // plays it again.
        if (mCurrentProgram == null || !mCurrentProgram.equals(program) || playerFragment == null
                || !playerFragment.isPlaying()) {
            showVideoCoverView();
            // The single player instance is placed into the video holder, replacing whatever the
            // holder held before.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.comp_high_lights_video_holder, playerFragment).commit();
            // VideoUtil receives the callback object below, whose play method starts the player.
            VideoUtil.playVideo(getActivity(), getTaskContext(), program,
                    new PlayerPlaySupportHighLights(program));
            TrackerUtil.trackHighLights(program);
            mCurrentProgram = program;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonVideoController.find(getActivity());
    }

    @Override
    public void onPause() {
        CommonVideoController.find(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the player's video before the fragment is torn down.
        playerFragment.releaseVideo();
        super.onDestroy();
    }

    /**
     * Bridges VideoUtil and the embedded player for one program: it builds the request from that
     * program and, when asked to play, hides the cover and starts playback.
     */
    private class PlayerPlaySupportHighLights implements AHLPlayerPlaySupport {

        private Program program;

        public PlayerPlaySupportHighLights(Program program) {
            this.program = program;
        }

        @Override
        public void play(AHLVideoResuest videoRequest) {
            hideVideoCoverView();
            // The request must be set on the player before processPlay runs.
            playerFragment.setVideoReuqest(videoRequest);
            playerFragment.processPlay();
        }

        @Override
        public AHLVideoResuest getVideoRequest() {
            // With no program there is no request to build, so null is returned.
            return program == null ? null : VideoUtil.buildVideoRequest(program);
        }

        @Override
        public boolean isFullScreen() {

            // Playback from this fragment is never reported as full screen here; the full-screen
            // state is tracked through setFullScreen instead.
            return false;
        }
    }

    /**
     * Fetches the next page only when one exists: on page 2 of 2 it just ends the pull indicator,
     * on page 2 of 3 it loads page 3.
     */
    public void onScrollRefresh() {
        if ((mCurrentPage + 1) > mSumPage) {
            pullToRefreshView.onRefreshComplete();
        } else {
            excuteTask(false);
        }
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        // Stored for onBackPressed, which rolls back full screen only while this flag is set.
        this.isCurrentFullScreen = isFullScreen;
    }

    @Override
    public void onVideoStop() {
        // A stopped video leaves the cover visible again, as completion does.
        showVideoCoverView();
    }

}
