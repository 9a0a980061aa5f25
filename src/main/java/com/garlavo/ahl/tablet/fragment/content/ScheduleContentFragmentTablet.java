/*
 * Shows one week of hockey games on a tablet, loaded from a schedule feed for the date in
 * mCurrentDate and parsed into a GameSchedule by the inner ScheduleTask. Each successful load
 * fills the list, sets the week title and stores the previous and next dates, which the arrow
 * buttons copy into mCurrentDate before reloading. Tapping a game starts playback through
 * VideoUtil and saves the tap, so that a later onRefresh callback can reload the schedule and
 * replay the same tap. The calendar controls are disabled while a task runs and re-enabled when it
 * ends.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.garlavo.ahl.phone.component.GamesTabAdapter;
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

public class ScheduleContentFragmentTablet extends BaseContentFragmentTablet
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener,
			LoadingView.OnRetryListener,
			VideoUtil.OnRefreshListener {
	/**
	 * Set from each loaded schedule; onClick copies one of them into mCurrentDate.
	 */
	private String mPreviousDate;
	private String mNextDate;

	private ImageView mCalendarPreBtn;
	private ImageView mCalendarNextBtn;
	private TextView mCalendarTitle;
	private GamesTabAdapter mSportsAdapter;
	private ListView mSportsList;
	private com.garlavo.ahl.library.widget.LoadingView mLoadingView;
	private com.garlavo.ahl.library.widget.LoadingView mMoreLoadingView;
	private GamesTabAdapter.GamesContext mGamesContext;
	private ScheduleTask mScheduleTask;

	/**
	 * Date sent to the feed URL builder; it is null for the first load.
	 */
	private String mCurrentDate;

	/**
	 * The last tap, saved by remerberData, so onPostExecute can call onItemClick again after a
	 * token refresh.
	 */
	private AdapterView<?> parentAdapterView;
	private View itemView;
	private long touchId;
	private int touchPosition;
	/**
	 * Set only by onRefresh; cleared by an error, an empty schedule or the replay itself.
	 */
	private boolean isRefreshFromToken;

	@Override
	protected int getLayout() {
		return R.layout.fragment_schedule_tablet;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only phone layouts clear the selected game and redraw the list on resume.
		if (DeviceTypeHelper.isPhone(getActivity())) {
			if (mGamesContext != null) {
				mGamesContext.setSelectedGameId(null);
			}
			mSportsAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onFinishCreateView(View view, Bundle state) {
		mCalendarPreBtn = (ImageView) view
				.findViewById(R.id.comp_schedule_tablet_pre_week_btn);
		mCalendarNextBtn = (ImageView) view
				.findViewById(R.id.comp_schedule_tablet_next_week_btn);

		mCalendarTitle = (TextView) view
				.findViewById(R.id.comp_schedule_tablet_week);

		mSportsList = (ListView) view
				.findViewById(R.id.comp_schedule_tablet_list_view);
		mLoadingView = (com.garlavo.ahl.library.widget.LoadingView) view
				.findViewById(R.id.comp_schedule_tablet_title_loading);
		mLoadingView.applyContentPanel(mSportsList);
		mLoadingView.showContent();
		mLoadingView.setOnRetryListener(this);

		mMoreLoadingView = (com.garlavo.ahl.library.widget.LoadingView) com.garlavo.ahl.library.widget.LoadingView
				.inflate(getActivity(), R.layout.comp_more_loading);
		// Added as a non-selectable footer; onPostExecute adds it again if the list has lost it.
		mSportsList.addFooterView(mMoreLoadingView, null, false);

		mSportsList.setOnItemClickListener(this);

		mGamesContext = new GamesTabAdapter.GamesContext(
				SettingsUtil.isDisplayScores(getActivity()));
		mSportsAdapter = new GamesTabAdapter((BaseActivity) getActivity(),
				getGamesContext(), getImageTaskContext());

		mSportsList.setAdapter(mSportsAdapter);
		mCalendarPreBtn.setOnClickListener(this);
		mCalendarNextBtn.setOnClickListener(this);

		mMoreLoadingView.hide();

		// The first load shows the full loading view.
		refresh(true);
	}

	/**
	 * Destroys any running task before starting a new one, so mScheduleTask always refers to the
	 * latest load; passing false keeps the current content on screen while loading.
	 */
	private void refresh(boolean isShowLoading) {
		if (mScheduleTask != null) {
			mScheduleTask.destroy();
			mScheduleTask = null;
		}
		mScheduleTask = new ScheduleTask(isShowLoading);
		mScheduleTask.execute();
	}

	private GamesTabAdapter.GamesContext getGamesContext() {
		return null;
	}

	@Override
	public void onRefresh() {
		// Called back by VideoUtil, because onItemClick passes this fragment as the refresh
		// listener; the flag makes the next successful load replay the saved tap.
		isRefreshFromToken = true;
		refresh(false);
	}

	@Override
	public void onRetry(View retryView) {
		// A task always exists once the view is created, because onFinishCreateView starts one.
		if (mScheduleTask != null) {
			refresh(true);
		}
	}

	public class ScheduleTask extends BaseFragment.BaseTask<GameSchedule> {
		/**
		 * The parser reads feed timestamps as GMT and the comparison formatter writes them in the
		 * configured timezone, so getDateComp turns each timestamp into a key that can be compared
		 * for equality.
		 */
		private final DateFormat mDateCompFormater;
		private final DateFormat mDateParser;

		private Resources mResources;
		private boolean isShowLoading;
		/**
		 * Holds the raw body so onError can check whether the response was a geo block.
		 */
		private String mResponce;

		public ScheduleTask(boolean isShowLoading) {
			super();
			this.isShowLoading = isShowLoading;
			mResources = getActivity().getResources();
			mDateCompFormater = DateUtil.createDateFormater(mResources
					.getString(R.string.ITEM_GAME_DATE_COMP_FORMAT),
					ConfigManager.getValue("timezone"));
			mDateParser = DateUtil.createDateFormater(
					mResources.getString(R.string.COMMON_DATE_PARSER),
					mResources.getString(R.string.COMMON_DATE_GMT));
		}

		@Override
		protected boolean onPreExecute(boolean refreshing) {
			if (mLoadingView != null && isShowLoading) {
				mLoadingView.showLoading();
			}
			 // Every exit from onError and onPostExecute calls enableSchedule to undo this.
			 disableSchedule();
			return true;
		}

		@Override
		protected GameSchedule doInBackground() throws NotFoundException,
				ConnectionException, ParserException {
			String url = FeedUtil.getScheduleFeedUrl(getActivity(),
					mCurrentDate);
			// Cleared first so a failed request leaves an empty string rather than an earlier body
			// for onError to inspect.
			mResponce = "";
			mResponce = HttpDataService.getRemoteData(url, false);
			return CommonParser.parseFromString(mResponce, new GameSchedule());
		}

		@Override
		protected void onError(TaskError error, boolean refreshing) {
			isRefreshFromToken = false;
			// A geo-blocked response shows an error with no retry view; other failures offer
			// retry, which reaches onRetry.
			if (FeedUtil.isGEO(mResponce)) {
				mLoadingView.setSupportRetryView(false);
				mLoadingView.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
			} else {
				mLoadingView.setSupportRetryView(true);
				mLoadingView.showError(R.string.GAMES_NOT_FOUND);
			}
			 enableSchedule();
		}

		@Override
		protected void onPostExecute(GameSchedule result, boolean refreshing) {
			// A null result skips the list update but still re-enables the controls and runs the
			// replay check.
			if (result != null) {
				Game[] games = result.getSchedule();
				// Show the date only on the first game of each day
				for (int i = 0; games != null && i < games.length; i++) {
					// Example with keys A, A, B: i=0 hides the date of game 1, breaks at j=2 and
					// sets i=1, and the outer i++ moves to game 2, so only games 0 and 2 show a
					// date.
					for (int j = i + 1; j < games.length; j++) {
						String iDateTimeGMT = games[i].getDateTimeGMT();
						String jDateTimeGMT = games[j].getDateTimeGMT();
						// A missing timestamp, or one that fails to parse, ends the current group
						// as if the day had changed.
						if (TextUtils.isEmpty(iDateTimeGMT)
								|| TextUtils.isEmpty(jDateTimeGMT)
								|| getDateComp(iDateTimeGMT) == null
								|| !getDateComp(iDateTimeGMT).equals(
										getDateComp(jDateTimeGMT))) {
							// Set to j-1 because the outer i++ then lands on j, the first game of
							// the next group.
							i = j - 1;
							break;
						} else {
							games[j].setDateInVisiable(true);
						}
					}
				}

				if (games != null) {
					mSportsAdapter.reset(games, false);
					if (mSportsList != null
							&& mSportsList.getFooterViewsCount() == 0) {
						mSportsList.addFooterView(mMoreLoadingView, null,
								false);
						mMoreLoadingView.hide();
					}
					// The adapter is set again after the footer may have been re-added, since
					// older ListView versions need footers added before setAdapter.
					mSportsList.setAdapter(mSportsAdapter);
					
				}

				String dateFrom = result.getStartDate();
				// formatDate returns the raw feed string unless the locale is French.
				dateFrom = formatDate(dateFrom);
				String dateTo = result.getEndDate();
				dateTo = formatDate(dateTo);

				String scheduleTips;

				// French titles join the two dates with " au "; all other locales use " - ".
				if (CommonUtil.isFrench()) {
					scheduleTips = dateFrom + " au " + dateTo;
				} else {
					scheduleTips = dateFrom + " - " + dateTo;
				}

				if (mCalendarTitle != null)
					mCalendarTitle.setText(scheduleTips);

				mPreviousDate = result.getPreviousDate();
				mNextDate = result.getNextDate();

				// An empty schedule shows a non-retry error and returns early. This skips the
				// token-refresh replay below and clears the flag.
				if (mSportsAdapter.getmGames().length == 0) {
					isRefreshFromToken = false;
					mLoadingView.setSupportRetryView(false);
					mLoadingView.showError(R.string.GAMES_NOT_FOUND_NO_RETRY);
					 enableSchedule();
					return;
				} else {
					mLoadingView.showContent();
				}

			}
			 enableSchedule();
			
			// The replay broadcasts ACTION_REFRESH_FEATURE and then reruns onItemClick with the
			// saved arguments; the saved position is looked up in the reloaded list.
			if(isRefreshFromToken)
			{
				isRefreshFromToken = false;
				Intent intent = new Intent(
						Extras.key(K.BROADCAST.ACTION_REFRESH_FEATURE));
				getActivity().sendBroadcast(intent);
				onItemClick(parentAdapterView, itemView, touchPosition, touchId);
			}
		
		}

		/**
		 * In French it parses the date with the tablet schedule pattern in the configured
		 * timezone, using US locale, and formats it again with the French pattern.
		 */
		private String formatDate(String dateString) {
			String scheduleTips = dateString;

			if (CommonUtil.isFrench()) {
				Date date = DateUtil.parse(dateString,
						getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE),
						ConfigManager.getValue("timezone"),
						Locale.US);
				DateFormat format = DateUtil
						.createDateFormater(getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE_FR_FORMAT));
				scheduleTips = format.format(date);
			}
			return scheduleTips;
		}

		/**
		 * Returns null when parsing fails; the grouping loop treats null as a break between days.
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

	private void enableSchedule() {
		mCalendarNextBtn.setEnabled(true);
		mCalendarPreBtn.setEnabled(true);
		mCalendarTitle.setEnabled(true);
	}

	private void disableSchedule() {
		mCalendarPreBtn.setEnabled(false);
		mCalendarNextBtn.setEnabled(false);
		mCalendarTitle.setEnabled(false);
	}

	/**
	 * Keeps the tap arguments for the replay in onPostExecute.
	 */
	private void remerberData(AdapterView<?> parent, View view, int position,
			long id) {
		parentAdapterView = parent;
		itemView = view;
		touchPosition = position;
		touchId = id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		remerberData(parent, view, position, id);
		// A null item is skipped, so nothing plays and nothing is tracked.
		Game game = (Game) mSportsAdapter.getItem(position);
		if (game != null) {
			VideoUtil.playVideo(getActivity(), getTaskContext(), game,
					new PlayerSupporterSports(game), this);
			TrackerUtil.trackSchedule(game);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two arrow buttons are registered, and either one stores its date and then
		// reloads with the loading view.
		switch (v.getId()) {
			case R.id.comp_schedule_tablet_next_week_btn :
				mCurrentDate = mNextDate;
				break;
			case R.id.comp_schedule_tablet_pre_week_btn :
				mCurrentDate = mPreviousDate;
				break;
		}
		refresh(true);
	}

	/**
	 * Reloads or redraws the schedule when an app broadcast is received.
	 * 
	 * @param state
	 *            the delivered action.
	 */
	@Override
	protected void onAppStateChanged(K.BROADCAST state) {
		// SCOREBOARD_REFRESH reloads without the loading view, SCORE_CHANGED only redraws the
		// current rows, and actions not listed are ignored.
		switch (state) {
			case ACTION_ACCOUNT_STATE_CHANGED :
			case ACTION_ACCOUNT_SESSION_TIME_OUT :
				refresh(true);
				break;
			case ACTION_SCOREBOARD_REFRESH :
				refresh(false);
				break;
			case ACTION_REFRESH :
			case ACTION_CURRENT_TEAM_CHANGED :
				refresh(true);
				break;
			case ACTION_SCORE_CHANGED :
				mSportsAdapter.notifyDataSetChanged();
				break;
			case ACTION_REFRESH_SCHEDULE :
				refresh(true);
				break;
		}
	}

}
