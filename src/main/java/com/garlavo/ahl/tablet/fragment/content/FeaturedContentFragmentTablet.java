/*
 * Builds a featured screen with a poster carousel on top and a list of the day's game scores
 * below, each loaded by its own AHLTask. At creation, a scoreboard fetch stores the default games
 * in CustomData, and the poster feed is requested only when that fetch finishes or fails; the
 * score list is requested at creation as well. Tapping a game whose getGs() is nonzero starts
 * playback through VideoUtil and records the tap. When the player calls onRefresh, both feeds
 * reload without a loading indicator, and once the scores arrive the recorded tap is replayed.
 * App-state broadcasts reload one or both feeds.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.game.GameScoreBoard;
import com.garlavo.ahl.library.fragment.PosterTabletFragment;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.interfaces.DataGetterListener;
import com.garlavo.ahl.library.interfaces.ERROR;
import com.garlavo.ahl.library.player.VideoUtil;
import com.garlavo.ahl.library.player.impl.PlayerSupporterSports;
import com.garlavo.ahl.library.task.AHLTask;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.widget.IconPageIndicator;
import com.garlavo.ahl.library.widget.IconPagerAdapter;
import com.garlavo.ahl.library.widget.LoadingView;
import com.garlavo.ahl.library.widget.PageIndicator;
import com.garlavo.ahl.phone.component.ScoreTabletAdapter;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.framework.application.config.ConfigManager;

public class FeaturedContentFragmentTablet extends BaseContentFragmentTablet implements AdapterView.OnItemClickListener, VideoUtil.OnRefreshListener {


    private TextView mScoreBoard;//ScoreBoard的标题

    private ScoreTabletAdapter mScoreAdapter;//当天游戏比分的adapter

    private ListView mListView;//底部比分带滚动的列表

    private AHLTask mScoreTask;//用于获取当天比分的task

    private AHLTask mCustomDataTask;//用于获取默认当前Game的task

    private AHLTask mPosterTask;//用于获取视频轮播item的task

    private CustomData mCustomData;//默认选中的Game

    private ViewPager mViewPage;//设置视频轮播的viewpage

    private ViewPageAdapter mViewPageAdapter;//轮播的adapter

    private PageIndicator mPageIndicator;//轮播的指示器

    private LoadingView mListLoading;//底部比分的加载view

    private LoadingView mIndicatorLoading;//轮播的加载view

    private ScoreTabletAdapter.GamesContext mGamesContext;//比分列表的上下文

    /**
     * 点击item时记录下来，刷新后用于重新触发点击
     */
    private long touchId;
    private int touchPosition;
    /**
     * The adapter view and row view are kept with the position and id so that onItemClick can
     * later be called again with exactly the same arguments.
     */
    private AdapterView<?> parentAdapterView;
    private View itemView;
    /**
     * 由刷新token造成的刷新
     */
    private boolean isRefreshFromToken;

    @Override
    protected int getLayout() {
        return R.layout.fragment_featured_tablet;
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * 在phone上清除选中的game，然后刷新列表
         */
        if (DeviceTypeHelper.isPhone(getActivity())) {
            if (mGamesContext != null) {
                mGamesContext.setSelectedGameId(null);
            }
            mScoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param view
     * @param savedInstanceState 第一次调用,fragment创建完成以后
     */
    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        mViewPage = (ViewPager) view.findViewById(R.id.comp_featured_program_pic_tablet);
        mPageIndicator = (IconPageIndicator) view.findViewById(R.id.comp_featured_program_indicator_tablet);
        mListView = (ListView) view.findViewById(R.id.comp_featured_list_view_tablet);
        mIndicatorLoading = (LoadingView) view.findViewById(R.id.comp_featured_indicator_loading_tablet);
        mListLoading = (LoadingView) view.findViewById(R.id.comp_featured_list_loading_tablet);
        mScoreBoard = (TextView) view.findViewById(R.id.item_featured_scoreboard_tablet);

        // The list becomes the content panel of its loading view, and content shows at once. A
        // retry reloads the list with the loading state shown.
        mListLoading.applyContentPanel(mListView);
        mListLoading.showContent();
        mListLoading.setOnRetryListener(new com.garlavo.android.common.widget.LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View retryLoading) {
                refreshList(true);
            }
        });

        mListView.setOnItemClickListener(this);
        mIndicatorLoading.applyContentPanel(mViewPage);
        mIndicatorLoading.setOnRetryListener(new com.garlavo.android.common.widget.LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View retryLoading) {
                refreshPoster(true);
            }
        });


        // getGamesContext() creates the shared context lazily, so the adapter and onResume work on
        // the same mGamesContext instance.
        mScoreAdapter = new ScoreTabletAdapter((BaseActivity) getActivity(),

                getGamesContext(), getImageTaskContext());
        mListView.setAdapter(mScoreAdapter);


        // The poster feed is not requested here directly: CustomDataListener calls refreshPoster
        // when this fetch succeeds or fails.
        refreshCustomData();

        refreshList(true);
    }

    /**
     * 刷新默认的game
     */
    private void refreshCustomData() {
        // The previous task is destroyed before the field is replaced, so at most one custom-data
        // fetch is alive. The field itself is not cleared.
        destoryCustomDataTask();
        // This uses the same scoreboard feed URL as refreshList, but the result goes into
        // CustomData instead of the list.
        String url = FeedUtil.getScoreBoardFeedUrl(getActivity());
        mCustomDataTask = new AHLTask(
                getTaskContext(),
                url, new CustomDataListener(),
                new GameScoreBoard()
        );
        mCustomDataTask.execute();
    }

    private void destoryCustomDataTask() {
        if (mCustomDataTask != null) {
            mCustomDataTask.destroy();
        }
    }


    /**
     * @param isShowLoading 因isRefreshFromToken引起的刷新，不显示加载
     *                      刷新viewpager
     */
    private void refreshPoster(boolean isShowLoading) {
        destoryPosterTask();
        // The poster feed URL comes from the config key "dlFeedUrl" and is parsed into a Sports
        // model.
        String url = ConfigManager.getValue("dlFeedUrl");
        mPosterTask = new AHLTask(
                getTaskContext(),
                url, new PosterTaskListener(isShowLoading),
                new Sports()
        );
        mPosterTask.execute();
    }

    private void destoryPosterTask() {
        if (mPosterTask != null) {
            mPosterTask.destroy();
        }
    }

    /**
     * @param isShowLoading 因isRefreshFromToken引起的刷新，不显示加载
     *                      刷新底部比分列表
     */
    private void refreshList(boolean isShowLoading) {
        // This cancels any earlier score fetch, so a slow old response cannot overwrite the new
        // list.
        destoryTask();
        String url = FeedUtil.getScoreBoardFeedUrl(getActivity());
        mScoreTask = new AHLTask(
                getTaskContext(),
                url, new ScoreTaskListener(isShowLoading),
                new GameScoreBoard()
        );
        mScoreTask.execute();
    }

    private void destoryTask() {
        if (mScoreTask != null) {
            mScoreTask.destroy();
        }
    }


    /**
     * @return 比分列表的上下文，根据是否显示比分创建
     */
    private ScoreTabletAdapter.GamesContext getGamesContext() {
        // The display-scores setting is read only when the context is first built. Later changes
        // to the setting do not reach this instance.
        if (mGamesContext == null) {
            mGamesContext = new ScoreTabletAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
        }
        return mGamesContext;
    }


    /**
     * 接口 ，视频播放后通知刷新
     */
    @Override
    public void onRefresh() {
        // The flag must be set before the reloads start. ScoreTaskListener.onAccess consumes it to
        // replay the last tap, and onError clears it.
        isRefreshFromToken = true;
        refreshPoster(false);
        refreshList(false);
    }


    /**
     * @param state
     * @See BaseContentFragmentTablet
     */
    @Override
    protected void onAppStateChanged(K.BROADCAST state) {

        // ACTION_REFRESH has no break, so it reloads the poster and then falls into the
        // team-change case and reloads the list. A team change alone reloads only the list.
        // ACTION_SCOREBOARD_REFRESH reloads both feeds without loading indicators.
        // ACTION_SCORE_CHANGED only redraws the current rows. States not listed are ignored.
        switch (state) {

            case ACTION_ACCOUNT_STATE_CHANGED:
            case ACTION_ACCOUNT_SESSION_TIME_OUT:
                refreshPoster(true);
                refreshList(true);
                break;
            case ACTION_SCOREBOARD_REFRESH:
                refreshPoster(false);
                refreshList(false);
                break;
            case ACTION_REFRESH:
                refreshPoster(true);
            case ACTION_CURRENT_TEAM_CHANGED:

                refreshList(true);
                break;

            case ACTION_SCORE_CHANGED:

                mScoreAdapter.notifyDataSetChanged();

                break;
            case ACTION_REFRESH_FEATURE:
                refreshPoster(true);
                refreshList(true);
                break;

        }
    }

    /**
     * Stores the tap so that ScoreTaskListener can re-trigger it after a token refresh.
     */
    private void remerberData(AdapterView<?> parent, View view, int position, long id) {

        this.parentAdapterView = parent;
        this.itemView = view;
        this.touchPosition = position;
        this.touchId = id;

    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        remerberData(parent, view, position, id);
        // A null item, or a game whose getGs() is 0, does nothing beyond recording the tap.
        Game tapGame = (Game) mScoreAdapter.getItem(position);
        if (tapGame != null && tapGame.getGs() != 0) {
            // Passing this as the OnRefreshListener is what lets the player call onRefresh later.
            VideoUtil.playVideo(getActivity(), getTaskContext(), tapGame, new PlayerSupporterSports
                    (tapGame), this);

            TrackerUtil.trackSchedule(tapGame);

        }
    }


    /**
     * 视频轮播
     */
    public class ViewPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        /**
         * Every indicator dot uses the same state drawable, whatever the index.
         */
        private final int ICONS = R.drawable.comp_featured_dot_state;

        private Sports sports;

        /**
         * This counter goes up on each reset and makes up the high half of every item id.
         */
        private int generation;

        public ViewPageAdapter(FragmentManager fm, Sports sports) {
            super(fm);
            this.sports = sports;
        }

        /**
         * 重置
         *
         * @param sports 数据模型
         */
        public void reset(Sports sports) {
            this.sports = sports;
            generation++;
        }

        @Override
        public long getItemId(int position) {
            // The generation sits in the upper 32 bits. For generation 2 and position 3 the id is
            // (2<<32)+3 = 8589934595. FragmentPagerAdapter tags fragments by item id, so after a
            // reset the ids differ and new fragments are created instead of old ones being reused.
            return ((long) generation << 32) + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getIconResId(int index) {
            return ICONS;
        }

        @Override
        public Fragment getItem(int position) {
            // The Dl array is indexed directly. This relies on ViewPager asking only for positions
            // below getCount().
            return sports == null ? null : createNewPosterFragmentInstance(sports, sports
                    .getDl()[position]);
        }

        private PosterTabletFragment createNewPosterFragmentInstance(Sports sports, Dl dl) {
            Bundle args = new Bundle();
            // Each page receives both the whole Sports model and its own Dl entry as serializable
            // arguments.
            args.putSerializable(Extras.key(K.FRETURED.SPORTS), sports);
            args.putSerializable(Extras.key(K.FRETURED.DL), dl);
            PosterTabletFragment f = new PosterTabletFragment();
            f.setArguments(args);
            return f;
        }


        @Override
        public int getCount() {
            // The count is zero when either the model or its Dl array is null, so an empty feed
            // shows no pages.
            return sports == null || sports.getDl() == null ? 0 : sports.getDl().length;
        }

    }

    /**
     * 刷新轮播
     */
    public class PosterTaskListener implements DataGetterListener {
        private boolean isShowLoading;

        public PosterTaskListener(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;
        }

        @Override
        public void onStart() {
            // Silent refreshes (isShowLoading false) keep the carousel visible while they reload.
            if (mIndicatorLoading != null && isShowLoading) {
                mIndicatorLoading.showLoading();
            }
        }

        @Override
        public void onAccess(Object result, String xmlData) {
            if (mIndicatorLoading != null) {
                mIndicatorLoading.showContent();
            }
            Sports sports = (Sports) result;
            if (sports != null) {
                // The adapter is created once, and later results reach it through reset.
                if (mViewPageAdapter == null) {
                    mViewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), sports);
                }
                // The adapter is re-attached and the indicator is bound at page 0. Then reset
                // bumps the generation and notifyDataSetChanged rebuilds all pages with the new
                // data.
                mViewPage.setAdapter(mViewPageAdapter);
                mPageIndicator.setViewPager(mViewPage, 0);
                mViewPageAdapter.reset(sports);
                mViewPageAdapter.notifyDataSetChanged();


            }
        }

        @Override
        public void onError(ERROR error, String message) {
            switch (error) {
                // For a geo block the error is shown without a retry button. Any other error
                // offers a retry, which calls refreshPoster(true).
                case GEO_BLOCKED_AREA:
                    mIndicatorLoading.setSupportRetryView(false);
                    mIndicatorLoading.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
                    break;
                default:
                    mIndicatorLoading.setSupportRetryView(true);
                    mIndicatorLoading.showError(R.string.GAMES_NOT_FOUND);
                    break;
            }
        }
    }


    /**
     * 刷新底部比分列表
     */
    private class ScoreTaskListener implements DataGetterListener {
        private boolean isShowLoading;

        public ScoreTaskListener(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;

        }

        @Override
        public void onStart() {

            if (mListLoading != null && isShowLoading) {

                mListLoading.showLoading();
            }
        }

        @Override
        public void onAccess(Object result, String xmlData) {
            GameScoreBoard resultData = (GameScoreBoard) result;
            // An empty games array is shown as an error without a retry. It is not treated as a
            // failure.
            if (result != null && resultData.getGames().length > 0) {

                show(resultData.getGames());
            } else {
                mListLoading.setSupportRetryView(false);

                mListLoading.showError(R.string.GAMES_NOT_FOUND_NO_RETRY);
            }

            // This is true only after onRefresh. The flag is cleared first, a schedule-refresh
            // broadcast is sent, and the recorded tap is replayed. The tap uses the stored
            // position against the newly loaded list, so playback restarts if that row's game has
            // a nonzero getGs().
            if (isRefreshFromToken) {
                /**
                 * 刷新后重新触发上次的点击，继续播放
                 */
                isRefreshFromToken = false;
                Intent intent = new Intent(Extras.key(K.BROADCAST.ACTION_REFRESH_SCHEDULE));
                getActivity().sendBroadcast(intent);
                onItemClick(parentAdapterView, itemView, touchPosition, touchId);
            }

        }

        private void show(Game[] list) {
            mListLoading.showContent();
            mScoreBoard.setVisibility(View.VISIBLE);
            // The adapter is reset before setSelection, so that getmCurrentPosition reflects the
            // new games. The selection scrolls the list to that row.
            mScoreAdapter.reset(list);
            mListView.setSelection(mScoreAdapter.getmCurrentPosition());
            mScoreAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(ERROR error, String message) {
            // The flag is cleared so that a later normal load does not replay the old tap. A geo
            // block leaves the list view as it was.
            isRefreshFromToken = false;
            switch (error) {
                case GEO_BLOCKED_AREA:
                    break;
                default:
                    mListLoading.setSupportRetryView(true);
                    mListLoading.showError(R.string.GAMES_NOT_FOUND);
                    break;
            }
        }
    }


    /**
     * 获取默认选中的Game
     */
    public class CustomDataListener implements DataGetterListener {
        @Override
        public void onStart() {
            // Unlike the other listeners, this one always shows the carousel loading state, with
            // no null check or silent mode.
            mIndicatorLoading.showLoading();

        }

        @Override
        public void onAccess(Object result, String xmlData) {
            GameScoreBoard scoreBoard = (GameScoreBoard) result;

            Game[] games = scoreBoard.getGames();

            if (games != null && games.length > 0) {
                // The CustomData instance is fetched once and reused for later results. It is only
                // updated when games are present.
                if (mCustomData == null) {
                    mCustomData = CustomData.getCurrentInstance();
                }
                mCustomData.setGames(getActivity(), games);
            }

            // The poster is loaded after the default games are stored. onError also calls
            // refreshPoster, so the carousel loads even when this fetch fails.
            refreshPoster(true);
        }

        @Override
        public void onError(ERROR error, String message) {
            refreshPoster(true);
        }
    }


}
