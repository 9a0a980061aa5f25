/*
 * Shows a paged list of video programs in a pull-to-refresh list, filtered by one of three type
 * buttons. Every load goes through excuteTask: it destroys the previous AHLTask, lets getUrl work
 * out the page number, and starts a new task. The task reports back through DataGetterAction,
 * which fills mProgramList, updates the adapter and sets which pull directions the list allows.
 * The flags isShowLoading and isRefresh are set before each request and read in onAccess to decide
 * whether the new page replaces the list or is appended to it. Tapping a program plays it and
 * records a tracking event.
 */
package com.garlavo.ahl.phone.fragment.content;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.HighLights;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.AHLArrayList;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.interfaces.DataGetterListener;
import com.garlavo.ahl.library.interfaces.ERROR;
import com.garlavo.ahl.library.interfaces.OnProgramClickListener;
import com.garlavo.ahl.library.player.VideoUtil;
import com.garlavo.ahl.library.player.impl.PlayerSupporterSports;
import com.garlavo.ahl.library.task.AHLTask;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.android.common.widget.LoadingView;

import java.util.List;

public class HighlightsContentFragment extends BaseContentFragmentPhone implements View.OnClickListener, OnProgramClickListener {


    // UI
    private RadioButton mTypeBtnAllVideos;
    private RadioButton mTypeBtnHighLights;
    private RadioButton mTypeBtnShows;
    private PullToRefreshListView mListView;
    private LoadingView mLoadingView;
    // 数据
    private List<Program> mProgramList;
    private HighLightsAdapterPhone mAdapter;
    private AHLTask mAhlTask;
    // 0: all videos, 1: highlights, 2: shows
    private int mType;
    /**
     * The page is counted from 1. onAccess overwrites it with the page number the server reports.
     */
    private int mCurrentPage = 1;
    /**
     * Total page count taken from the last successful response. It stays 0 until the first
     * response arrives.
     */
    private int mSumPage;
    /**
     * True only for full reloads (first load, retry, type change, app broadcasts). It shows the
     * loading view and makes onAccess clear the list.
     */
    private boolean isShowLoading;
    /**
     * True when the request is not a next-page fetch, such as a pull-down refresh. onAccess then
     * replaces the list instead of appending to it.
     */
    private boolean isRefresh;

    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        super.onFinishCreateView(view, savedInstanceState);
        initComponent(view);
        setAdapter();
        // mType is set before refreshBtnState because that call both marks the selected button and
        // issues the first request for this type.
        mType = 1;
        refreshBtnState();
    }

    private String getUrl(boolean isNeedLoading, boolean isNeedAddPageNum) {
        isRefresh = !isNeedAddPageNum;
        if (isNeedLoading) {
            mCurrentPage = 1;
        } else {
            if (isNeedAddPageNum) {
                // The next page is capped at the total. For example, page 2 of 5 requests page 3,
                // while page 5 of 5 requests page 5 again.
                mCurrentPage = mCurrentPage + 1 > mSumPage ? mSumPage : mCurrentPage + 1;
            } else {
                mCurrentPage = 1;
            }
        }
        return FeedUtil.getHighLightsFeedUrl(getActivity(), mCurrentPage, mType);
    }

    /**
     * Description: 设置Adapter).
     */
    private void setAdapter() {
        mProgramList = new AHLArrayList<Program>();
        mAdapter = new HighLightsAdapterPhone((BaseAHLActivity) getActivity(), mProgramList, this);

        setPullRefreshListView();
    }

    /**
     * Description: 下拉刷新功能).
     */
    private void setPullRefreshListView() {
        mListView.setAdapter(mAdapter);
        // Both pull directions start enabled. onAccess and onError narrow this to pull-down only
        // once the last page is reached or a request fails.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 1 without the loading view, and the result replaces the
                // current list.
                excuteTask(false, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up requests the next page, and its programs are appended to the list.
                excuteTask(false, true);
            }
        });
    }

    /**
     * isNeedLoading 对应的是手动刷新和首次请求数据 isNeedAddPageNum 对应的是升拉时是否页码累加
     *
     * @param isNeedLoading
     * @param isNeedAddPageNum
     */
    private void excuteTask(boolean isNeedLoading, boolean isNeedAddPageNum) {
        isShowLoading = isNeedLoading;
        // An older request still in progress is destroyed before a new task takes its place in
        // mAhlTask.
        if (mAhlTask != null) {
            mAhlTask.destroy();
        }
        mAhlTask = new AHLTask(getTaskContext(), getUrl(isNeedLoading, isNeedAddPageNum), new DataGetterAction(), new HighLights());
        mAhlTask.execute();
    }

    /**
     * @Description: 从Xmls中初始化ui.
     */
    private void initComponent(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.comp_high_lights_horizontal_scroll_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.comp_common_listview_loading);
        mLoadingView.applyContentPanel(mListView);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry(View retryView) {
                // Retry does a full reload from page 1 with the loading view shown.
                excuteTask(true, false);
            }
        });


        // 三个状态切换Button
        mTypeBtnAllVideos = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_all_video);
        mTypeBtnAllVideos.setOnClickListener(this);
        // A transparent button drawable hides the radio circle, so each button shows only its own
        // background and its selected state.
        mTypeBtnAllVideos.setButtonDrawable(android.R.color.transparent);

        mTypeBtnHighLights = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_highlights);
        mTypeBtnHighLights.setOnClickListener(this);
        mTypeBtnHighLights.setButtonDrawable(android.R.color.transparent);

        mTypeBtnShows = (RadioButton) view.findViewById(R.id.fragment_high_lights_type_btn_shows);
        mTypeBtnShows.setOnClickListener(this);
        mTypeBtnShows.setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_high_lights;
    }

    @Override
    protected void onAppStateChanged(K.BROADCAST state) {
        // These broadcasts all trigger a full reload of page 1 for the current type. Any other
        // state is ignored.
        switch (state) {
            case ACTION_REFRESH:
            case ACTION_CURRENT_TEAM_CHANGED:
            case ACTION_ACCOUNT_SESSION_TIME_OUT:
            case ACTION_ACCOUNT_STATE_CHANGED:
                excuteTask(true, false);
                break;
        }
    }

    /**
     * Description: 刷新ButtonSate).
     */
    private void refreshBtnState() {
        // Exactly one button is marked selected for a type of 0, 1 or 2. This uses the selected
        // state, not the checked state.
        mTypeBtnAllVideos.setSelected(mType == 0);
        mTypeBtnHighLights.setSelected(mType == 1);
        mTypeBtnShows.setSelected(mType == 2);

        // 执行网络请求
        excuteTask(true, false);
    }

    @Override
    public void onClick(View v) {
        // A click from a view with any other id leaves mType unchanged, but the list is still
        // reloaded.
        switch (v.getId()) {
            case R.id.fragment_high_lights_type_btn_all_video:
                mType = 0;
                break;
            case R.id.fragment_high_lights_type_btn_highlights:
                mType = 1;
                break;
            case R.id.fragment_high_lights_type_btn_shows:
                mType = 2;
                break;
        }
        // 取消未完成异步任务.
        if (mAhlTask != null) {
            mAhlTask.destroy();
        }
        refreshBtnState();

        //保存设置
        saveSettings(mType);
    }

    /**
     * Description: 保存Type,默认选中Button.
     */
    private void saveSettings(int type) {
        // Stores the chosen type through SettingsUtil.
        SettingsUtil.setHighLightsType(getActivity(), type);
    }

    // 单击Item的监听回调
    @Override
    public void onClick(Program program) {
        // Hands the program to the video player together with a PlayerSupporterSports built for
        // it, then records the view with the tracker.
        VideoUtil.playVideo(getActivity(), getTaskContext(), program, new PlayerSupporterSports(program));
        TrackerUtil.trackHighLights(program);
    }

    private class DataGetterAction implements DataGetterListener {

        @Override
        public void onStart() {
            // Only full reloads show the loading view. Pull gestures rely on the list's own
            // refresh indicator.
            if (mLoadingView != null && isShowLoading)
                mLoadingView.showLoading();// 设置加载中
        }

        @Override
        public void onAccess(Object result, String gotData) {
            // Ends the pull indicator before the result is processed.
            mListView.onRefreshComplete();
            HighLights highlights = (HighLights) result;
            // Model
            mCurrentPage = highlights.getPaging().getPageNumber();
            mSumPage = highlights.getPaging().getTotalPages();
            // For example, page 2 of 5 keeps both pull directions, while page 5 of 5 allows
            // pull-down only, so no request is made past the last page.
            if (mCurrentPage < mSumPage) {
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // View
            Program[] programs = highlights.getPrograms();
            // A null programs array leaves both the list and the loading view as they were.
            if (programs != null) {
                // A full reload or pull-down replaces the list with the new page. A pull-up
                // (isRefresh false and isShowLoading false) appends the new page to the programs
                // already shown.
                if (isShowLoading || isRefresh) {
                    clearData();
                }
                for (Program program : programs) {
                    mProgramList.add(program);
                }
                mAdapter.notifyDataSetChanged();
                // 设置内容显示
                if (mLoadingView != null) {
                    mLoadingView.showContent();
                }
                // If the list is still empty after the content is shown, an error without a retry
                // button replaces it.
                if ((mProgramList == null || mProgramList.size() <= 0) && mLoadingView != null) {
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND_NO_RETRY);
                }
            }
        }

        private void clearData() {
            // The null checks let clearData run from onError even if the list or adapter has not
            // been set up.
            if (mProgramList != null && mAdapter != null) {
                mProgramList.clear();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(ERROR error, String gotData) {
            mListView.onRefreshComplete();
            // After a failure only pull-down is allowed until a later success sets the mode again.
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            switch (error) {
                case GEO_BLOCKED_AREA:
                    // A geo block shows its own message with no retry and keeps the current list.
                    // Any other error offers retry and empties the list.
                    mLoadingView.setSupportRetryView(false);
                    mLoadingView.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
                    break;

                default:
                    mLoadingView.setSupportRetryView(true);
                    mLoadingView.showError(R.string.VIDEOS_NOT_FOUND);
                    clearData();
                    break;
            }
        }

    }
}
