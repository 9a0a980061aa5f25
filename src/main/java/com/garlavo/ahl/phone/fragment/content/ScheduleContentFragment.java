/*
 * Shows one week of games in a pull-to-refresh list, with buttons that step to the previous or
 * next week. Every reload goes through refresh, which destroys any running ScheduleTask before
 * starting a new one. The task fetches and parses the schedule feed for mCurrentDate, hides
 * repeated dates within a day, fills the adapter and title, and stores the neighbouring week dates
 * that the buttons later copy into mCurrentDate. Clicking a game is remembered and starts
 * playback; if the player then calls onRefresh, a silent reload follows and the remembered click
 * is replayed.
 */
package com.garlavo.ahl.phone.fragment.content;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.base.BaseFragment;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.game.GameSchedule;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.player.VideoUtil;
import com.garlavo.ahl.library.player.impl.PlayerSupporterSports;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.phone.component.ScoreGamesAdapter;
import com.garlavo.ahl.tablet.fragment.content.BaseContentFragmentTablet;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.parser.exception.ParserException;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.widget.LoadingView;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class ScheduleContentFragment extends BaseContentFragmentTablet implements LoadingView.OnRetryListener,
		AdapterView.OnItemClickListener, View.OnClickListener, VideoUtil.OnRefreshListener {

	private com.garlavo.ahl.library.widget.LoadingView mLoadingView;
	private PullToRefreshListView mSportsList;
	private ImageView mCalendarPreBtn, mCalendarNextBtn;
	private ImageView mCalendarPic;
	private TextView mCalendarTitle;
	private ScoreGamesAdapter mSportsAdapter;
	/**
	 * mCurrentDate builds the feed URL; mPreviousDate and mNextDate come from the last loaded
	 * schedule and are what the week buttons switch to.
	 */
	private String mCurrentDate, mPreviousDate, mNextDate;
	private ScoreGamesAdapter.GamesContext mGamesContext;
	private BroadcastReceiver mScoreChangedReceiver,mCheckGamesReceiver;
	private ScheduleTask mScheduleTask;

	/**
	 * Read and cleared in onPostExecute and cleared in onError, so each player refresh replays at
	 * most one click.
	 */
	private boolean isRefreshFromToken;

	/**
	 * The last onItemClick arguments, stored by remerberData so onPostExecute can replay the same
	 * click.
	 */
	private AdapterView<?> parentAdapterView;
	private View itemView;
	private int touchPosition;
	private long touchId;

	@Override
	protected int getLayout() {
		return R.layout.fragment_schedule;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// On phones, resuming clears the selected game and redraws, so no row stays marked as
		// selected.
		if (DeviceTypeHelper.isPhone(getActivity())) {
			if (mGamesContext != null)
				mGamesContext.setSelectedGameId(null);
			mSportsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onFinishCreateView(View view, Bundle savedInstanceState) {
		mCalendarPreBtn = (ImageView) view.findViewById(R.id.comp_schedule_pre_week_btn);
		mCalendarNextBtn = (ImageView) view.findViewById(R.id.comp_schedule_next_week_btn);
		mCalendarTitle = (TextView) view.findViewById(R.id.comp_schedule_week);
		mCalendarPic = (ImageView) view.findViewById(R.id.comp_schedule_calendar);

		mSportsList = (PullToRefreshListView) view.findViewById(R.id.comp_schedule_list_view);
		mLoadingView = (com.garlavo.ahl.library.widget.LoadingView) view.findViewById(R.id.comp_schedule_loading);
		// The loading view swaps between the list and its loading or error states, so the list
		// must be applied before showContent is called.
		mLoadingView.applyContentPanel(mSportsList);
		mLoadingView.showContent();
		mLoadingView.setOnRetryListener(this);

		mSportsList.setOnItemClickListener(this);

		mGamesContext = new ScoreGamesAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
		mSportsAdapter = new ScoreGamesAdapter((BaseActivity) getActivity(), getGamesContext(), false);
			mSportsList.setAdapter(mSportsAdapter);
		// Only pull-down is enabled, so the empty pull-up callback is never reached.
		mSportsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mSportsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		mCalendarPreBtn.setOnClickListener(this);
		mCalendarNextBtn.setOnClickListener(this);

		// The first load shows the loading view instead of the list.
		refresh(true);
	}

	/**
	 * Destroying the previous task first keeps only one load running at a time. isShowLoading true
	 * replaces the list with the loading view; false keeps the current list visible, as for
	 * pull-down, scoreboard and player refreshes.
	 */
	private void refresh(boolean isShowLoading) {
		if (mScheduleTask != null) {
			mScheduleTask.destroy();
			mScheduleTask = null;
		}
		mScheduleTask = new ScheduleTask(isShowLoading);
		mScheduleTask.execute();
	}

	@Override
	public void onDestroyView() {

		// onPostExecute and onError test mSportsList for null, so a task that still finishes after
		// this point skips onRefreshComplete.
		mSportsList = null;
		if (mScheduleTask != null) {
			mScheduleTask.destroy();
			mScheduleTask = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mSportsAdapter = null;
		if (mScheduleTask != null) {
			mScheduleTask.destroy();
			mScheduleTask = null;
		}
		if (mScoreChangedReceiver != null) {
			getActivity().unregisterReceiver(mScoreChangedReceiver);
			mScoreChangedReceiver = null;
		}
		if (mCheckGamesReceiver != null) {
			getActivity().unregisterReceiver(mCheckGamesReceiver);
			mCheckGamesReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Creates the context on demand from the score-display setting if it is still null.
	 */
	private ScoreGamesAdapter.GamesContext getGamesContext() {
		if (mGamesContext == null) {
			mGamesContext = new ScoreGamesAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
		}
		return mGamesContext;
	}

	@Override
	public void onRefresh() {
		// Set when the player asks for a refresh. A successful load clears it, by broadcasting a
		// feature refresh and replaying the remembered click. An error or an empty week clears it
		// with no replay.
		isRefreshFromToken = true;
		refresh(false);
	}

	@Override
	public void onRetry(View retryView) {
		refresh(true);
	}

	public class ScheduleTask extends BaseFragment.BaseTask<GameSchedule> {

		private boolean isShowLoading;

		public ScheduleTask(boolean isShowLoading) {
			this.isShowLoading = isShowLoading;
			// Needs the fragment attached to an activity, because resources and format strings
			// come from it.
			mResources = ScheduleContentFragment.this.getActivity().getResources();
			// mDateParser reads a game's GMT date-time; mDateCompFormater rewrites it in the
			// configured timezone, and equal outputs count as the same day.
			mDateCompFormater = DateUtil.createDateFormater(
					mResources.getString(R.string.ITEM_GAME_DATE_COMP_FORMAT),
					ConfigManager.getValue("timezone"));
			mDateParser = DateUtil.createDateFormater(
					mResources.getString(R.string.COMMON_DATE_PARSER), mResources.getString(R.string.COMMON_DATE_GMT));
		}

		@Override
		protected boolean onPreExecute(boolean refreshing) {
			// Controls are disabled so the week cannot change while this load runs.
			if (isShowLoading)
				mLoadingView.showLoading();
			disableSchedule();
			return true;
		}

		private String mResponce;
		@Override
		protected GameSchedule doInBackground() throws NotFoundException, ConnectionException, ParserException {
			String url = FeedUtil.getScheduleFeedUrl(ScheduleContentFragment.this.getActivity(), mCurrentDate);
			// Reset so onError checks only this load's response; if the request throws, it stays
			// empty.
			mResponce = "";

			mResponce = HttpDataService.getRemoteData(url,false);

			return CommonParser.parseFromString(mResponce, new GameSchedule());
		}

		@Override
		protected void onError(TaskError error, boolean refreshing) {
			isRefreshFromToken = false;
			if (mSportsList != null)
				mSportsList.onRefreshComplete();
			// The geo check runs on the raw response; a geo block offers no retry and leaves the
			// week controls disabled, while any other error offers retry and re-enables them.
			if (FeedUtil.isGEO(mResponce)) {
				mLoadingView.setSupportRetryView(false);
				mLoadingView.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
			} else {
				mLoadingView.setSupportRetryView(true);
				mLoadingView.showError(R.string.GAMES_NOT_FOUND);
				enableSchedule();
			}
		}

		@Override
		protected void onPostExecute(GameSchedule result, boolean refreshing) {
			if (mSportsList != null)
				mSportsList.onRefreshComplete();
			if (result != null) {
				Game[] games = result.getSchedule();
				// Only the first game of each day shows its date
				for (int i = 0; games != null && i < games.length; i++) {
					for (int j = i + 1; j < games.length; j++) {
						String iDateTimeGMT = games[i].getDateTimeGMT();
						String jDateTimeGMT = games[j].getDateTimeGMT();
						if (TextUtils.isEmpty(iDateTimeGMT) || TextUtils.isEmpty(jDateTimeGMT) ||
								getDateComp(iDateTimeGMT) == null ||
								!getDateComp(iDateTimeGMT).equals(getDateComp(jDateTimeGMT))) {
							// Ends the current day's run: the loop's i++ moves i to j, the first
							// game of the next day. For games A and B on day 1 and C on day 2: i=0
							// hides B at j=1, stops at j=2 with i=1, and the next pass starts at
							// C. A missing or unparsable date on either game also ends the run.
							i = j - 1;
							break;
						}
						games[j].setDateInVisiable(true);
					}
				}

				if (games != null) {
					// The adapter is reset with the marked games and attached to the list again.
					mSportsAdapter.reset(games, false);
					mSportsList.setAdapter(mSportsAdapter);
				}

				// Both ends of the week go through formatDate, which only changes them in French.
				String dateFrom = result.getStartDate();
				dateFrom = formatDate(dateFrom);
				String dateTo = result.getEndDate();
				dateTo = formatDate(dateTo);
				String scheduleTips;
				// The title joins the dates with " au " in French and " - " otherwise.
				if (CommonUtil.isFrench())
					scheduleTips = dateFrom + " au " + dateTo;
				else
					scheduleTips = dateFrom + " - " + dateTo;

				if (mCalendarTitle != null)
					mCalendarTitle.setText(scheduleTips);
				mPreviousDate = result.getPreviousDate();
				mNextDate = result.getNextDate();

				// An empty week shows a message with no retry and returns early, which skips the
				// token-refresh replay below and clears the flag.
				if (mSportsAdapter.getmGames().length == 0) {
					isRefreshFromToken = false;
					mLoadingView.setSupportRetryView(false);
					mLoadingView.showError(R.string.GAMES_NOT_FOUND_NO_RETRY);
					enableSchedule();
					return;
				}

				mLoadingView.showContent();
			}

			// Also reached when result is null; the loading view is then left in whatever state it
			// had.
			enableSchedule();

			// Sends a feature-refresh broadcast, then calls onItemClick with the remembered
			// arguments, which starts playback and tracking again.
			if (isRefreshFromToken) {
				isRefreshFromToken = false;
				Intent intent = new Intent(Extras.key(K.BROADCAST.ACTION_REFRESH_FEATURE));
				ScheduleContentFragment.this.getActivity().sendBroadcast(intent);
				ScheduleContentFragment.this.onItemClick(parentAdapterView, itemView, touchPosition, touchId);
			}
		}

		/**
		 * In French, parses the feed date with the tablet schedule pattern in the configured
		 * timezone and US locale, then formats it with the French pattern; otherwise returns the
		 * input unchanged.
		 */
		private String formatDate(String dateString) {
			String scheduleTips = dateString;
			if (CommonUtil.isFrench()) {

				Date date = DateUtil.parse(
						dateString,
						ScheduleContentFragment.this.getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE),
						ConfigManager.getValue("timezone"), Locale.US);
				DateFormat format = DateUtil
						.createDateFormater(ScheduleContentFragment.this
								.getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE_FR_FORMAT));
				scheduleTips = format.format(date);
			}
			return scheduleTips;
		}

		private final DateFormat mDateCompFormater;
		private final DateFormat mDateParser;
		private Resources mResources;

		/**
		 * Returns the day-comparison string, or null when the date cannot be parsed; a null first
		 * date ends the day run in onPostExecute.
		 */
		private Object getDateComp(String date) {
			String s = null;
			try {
				s = mDateCompFormater.format(mDateParser.parse(date));
			} catch (ParseException e) {
			}
			return s;
		}

	}

	/**
	 * Enables the week buttons, title and calendar icon together; disableSchedule reverses all
	 * four.
	 */
	private void enableSchedule() {
		mCalendarNextBtn.setEnabled(true);
		mCalendarPreBtn.setEnabled(true);
		mCalendarTitle.setEnabled(true);
		mCalendarPic.setEnabled(true);
	}

	private void disableSchedule() {
		mCalendarPreBtn.setEnabled(false);
		mCalendarNextBtn.setEnabled(false);
		mCalendarTitle.setEnabled(false);
		mCalendarPic.setEnabled(false);
	}
	private void remerberData( AdapterView<?> parent, View view, int position, long id){
		parentAdapterView = parent;
		itemView = view;
		touchPosition = position;
		touchId = id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembered so the click can be replayed once a token refresh completes
		remerberData(parent,view, position, id);
		
			// List positions count one leading row before the first game, so position 1 maps to
			// adapter item 0.
			Game game = (Game) mSportsAdapter.getItem(position-1);
			if (game != null) {
				// This fragment is passed as the refresh listener, so the player can call
				// onRefresh and cause the reload and replay.
				VideoUtil.playVideo(getActivity(), getTaskContext(), game, new PlayerSupporterSports(game), this);

				TrackerUtil.trackSchedule(game);
			}
	}

	@Override
	protected void onAppStateChanged(K.BROADCAST state) {
		// Account, team, general and schedule changes reload with the loading view; a scoreboard
		// refresh reloads silently; a score change only redraws the existing rows.
		switch (state) {
		case ACTION_ACCOUNT_STATE_CHANGED:
		case ACTION_ACCOUNT_SESSION_TIME_OUT:
			refresh(true);
			break;

		case ACTION_SCOREBOARD_REFRESH:
			refresh(false);
			break;

		case ACTION_REFRESH:
		case ACTION_CURRENT_TEAM_CHANGED:
			refresh(true);
			break;
		case ACTION_SCORE_CHANGED:
			mSportsAdapter.notifyDataSetChanged();
			break;
		case ACTION_REFRESH_SCHEDULE:
			refresh(true);
			break;
		default:
			break;
		}
	}

	

	@Override
	public void onClick(View v) {
		// Only the two week buttons change mCurrentDate; any other clicked view reloads the
		// current week.
		switch (v.getId()) {
		case R.id.comp_schedule_next_week_btn:
			mCurrentDate = mNextDate;
			break;
		case R.id.comp_schedule_pre_week_btn:
			mCurrentDate = mPreviousDate;
			break;

		default:
			break;
		}
		refresh(true);
	}

}
