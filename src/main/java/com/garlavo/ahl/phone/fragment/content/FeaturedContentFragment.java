/*
 * Builds a phone screen with a poster pager above a pull-to-refresh list of scoreboard games. On
 * view creation it wires the loading views, then starts the custom-data task and the score-list
 * task together. The poster load waits for the custom-data task, because CustomDataListener calls
 * refreshPoster from both its onAccess and its onError. Each refresh method destroys the previous
 * task of its kind before starting a new one, so one task per kind is held in a field. onRefresh,
 * called back from VideoUtil, sets a flag so that the next successful list load replays the last
 * remembered item click. onAppStateChanged chooses which parts reload and whether a spinner is
 * shown.
 */
package com.garlavo.ahl.phone.fragment.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.game.GameScoreBoard;
import com.garlavo.ahl.library.fragment.PosterFragment;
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
import com.garlavo.ahl.phone.component.ScoreGamesAdapter;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;

public class FeaturedContentFragment extends BaseContentFragmentPhone implements AdapterView.OnItemClickListener, VideoUtil.OnRefreshListener {

	private AHLTask mCustomDataTask;

	private ScoreGamesAdapter.GamesContext mGamesContext;

	private AHLTask				mScoreTask;

	private ViewPageAdapter		mViewPageAdapter;

	private ScoreGamesAdapter	mScoreAdapter;

	private LoadingView			mIndicatorLoading;

	private LoadingView			mListLoading;

	private ViewPager			mViewPage;

	private PageIndicator		mPageIndicator;

	private TextView			mScoreBoard;

	private AHLTask				mPosterTask;

	private PullToRefreshListView mListView;

	private CustomData mCustomData;

	/**
	 * Set by onRefresh and cleared by the score listener's onAccess or onError. While it is true,
	 * a completed list load broadcasts a schedule refresh and replays the stored click.
	 */
	private boolean isRefreshFromToken = false;
	
	/**
	 * These four fields hold the arguments of the last onItemClick, stored by remerberData, so the
	 * click can be re-issued with the same values.
	 */
	private AdapterView<?> parentAdapterView;
	
	private View itemView;
	
	private int touchPosition;
	
	private long touchId;

	@Override
	protected int getLayout() {
		return R.layout.fragment_featured;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// On phones the selected game id is cleared and the list redrawn. mScoreAdapter is used
		// without a null check, so it must already exist from onFinishCreateView.
		if (DeviceTypeHelper.isPhone(getActivity())) {
			if (mGamesContext != null) {
				mGamesContext.setSelectedGameId(null);
			}
			mScoreAdapter.notifyDataSetChanged();
		}
	}
	/** {@inheritDoc} */
	@Override
	protected void onFinishCreateView(View view, Bundle savedInstanceState) {
		mViewPage = (ViewPager) view.findViewById(R.id.comp_featured_program_pic);
		mPageIndicator = (IconPageIndicator) view.findViewById(R.id.comp_featured_program_indicator);
		mListView = (PullToRefreshListView) view.findViewById(R.id.comp_featured_list_view);
		mIndicatorLoading = (LoadingView) view.findViewById(R.id.comp_featured_indicator_loading);
		mListLoading = (LoadingView) view.findViewById(R.id.comp_featured_list_loading);
		mScoreBoard = (TextView) view.findViewById(R.id.comp_featured_scoreboard);

		// The list's loading view wraps the list and starts in content mode. Its retry button
		// reloads the list with a spinner.
		mListLoading.applyContentPanel(mListView);
		mListLoading.showContent();
		mListLoading.setOnRetryListener(new com.garlavo.android.common.widget.LoadingView.OnRetryListener() {

			@Override
			public void onRetry(View v) {
				refreshList(true);
			}
		});
		mListView.setOnItemClickListener(FeaturedContentFragment.this);

		mIndicatorLoading.applyContentPanel(mViewPage);
		mIndicatorLoading.setOnRetryListener(new com.garlavo.android.common.widget.LoadingView.OnRetryListener() {

			@Override
			public void onRetry(View v) {
				refreshPoster(true);
			}
		});

		mScoreAdapter = new ScoreGamesAdapter((BaseActivity) getActivity(), getGamesContext(), true);
		mListView.setAdapter(mScoreAdapter);
		// Only pull-from-start is enabled, which is why onPullUpToRefresh is empty. A pull reloads
		// both the posters and the list without spinners, since the pull header already shows
		// progress.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshPoster(false);
				refreshList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			
		});

		/*refresh custom data first*/
		refreshCustomData();
		
		// Starts straight after the custom-data request rather than waiting for it; both requests
		// use the same scoreboard feed URL.
		refreshList(true);
	}
	
	private void refreshCustomData() {
		
		destoryCustomDataTask();
		String feedUrl = FeedUtil.getScoreBoardFeedUrl(getActivity());
		mCustomDataTask = new AHLTask(getTaskContext(), feedUrl, new CustomDataListener(), new GameScoreBoard());
		mCustomDataTask.execute();
	}
	
	private void destoryCustomDataTask() {
		if (mCustomDataTask != null) {
			mCustomDataTask.destroy();
		}
	}

	/**
	 * The poster feed URL comes from the "dlFeedUrl" config value and is parsed into Sports.
	 * showLoading decides only whether PosterTaskListener.onStart shows the spinner.
	 */
	private void refreshPoster(boolean showLoading) {
		destoryPosterTask();
		String feedUrl = ConfigManager.getValue("dlFeedUrl");
		mPosterTask = new AHLTask(getTaskContext(), feedUrl, new PosterTaskListener(showLoading), new Sports());
		mPosterTask.execute();
	}

	private void destoryPosterTask() {
		if (mPosterTask != null) {
			mPosterTask.destroy();
		}
	}

	private ScoreGamesAdapter.GamesContext getGamesContext() {
		// Created once, using the display-scores setting as read at that moment. The same instance
		// is passed to the adapter, and onResume later mutates it.
		if (mGamesContext == null) {
			mGamesContext = new ScoreGamesAdapter.GamesContext(SettingsUtil.isDisplayScores(getActivity()));
		}
		return mGamesContext;
	}

	private void refreshList(boolean showLoading) {
		destoryTask();
		String feedUrl = FeedUtil.getScoreBoardFeedUrl(getActivity());
		mScoreTask = new AHLTask(getTaskContext(), feedUrl, new ScoreTaskListener(showLoading), new GameScoreBoard());
		mScoreTask.execute();
	}

	private void destoryTask() {
		if (mScoreTask != null) {
			mScoreTask.destroy();
		}
	}

	private class ViewPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private final int	ICONS	= R.drawable.comp_featured_dot_state;

		private Sports		sports;

		/**
		 * Incremented by reset so that item ids from a new data set never match those from an
		 * older one.
		 */
		private long		generation;

		public ViewPageAdapter(FragmentManager fm, Sports sports) {
			super(fm);
			this.sports = sports;
		}

		public void reset(Sports sports) {
			this.sports = sports;
			generation++;
		}

		@Override
		public long getItemId(int position) {
			// Places the generation in the high 32 bits and the position in the low bits. For
			// example, generation 2 and position 3 give 2·2^32+3 = 8589934595.
			// FragmentPagerAdapter finds existing fragments by item id, so a new generation makes
			// it create fresh poster fragments instead of reusing stale ones.
			return (generation << 32) + position;
		}

		@Override
		public Fragment getItem(int position) {
			// Indexes getDl() directly, relying on getCount to keep position in range. When sports
			// is null, getCount is 0, so this is not reached.
			return (sports == null) ? null : createNewPosterFragmentInstance(sports, sports.getDl()[position]);
		}

		private PosterFragment createNewPosterFragmentInstance(Sports sports, Dl dl) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Extras.key(K.FRETURED.SPORTS), sports);
			bundle.putSerializable(Extras.key(K.FRETURED.DL), dl);
			PosterFragment localPosterFragment = new PosterFragment();
			localPosterFragment.setArguments(bundle);
			return localPosterFragment;
		}

		@Override
		public int getCount() {
			// Returns 0 for a missing Sports object or a null Dl array, which leaves the pager
			// empty.
			return (sports == null) ? 0 : (sports.getDl() == null) ? 0 : sports.getDl().length;
		}

		@Override
		public int getIconResId(int index) {
			return ICONS;
		}

	}

	private class ScoreTaskListener implements DataGetterListener {

		private boolean showLoading;
		
		private final DateFormat mDateCompFormater;
		private final DateFormat mDateParser;

		public ScoreTaskListener(boolean showLoading) {
			this.showLoading = showLoading;
			
			// The parser reads each game's GMT date string. The comparison formatter re-renders it
			// in the configured timezone, so two games belong to the same group when their
			// formatted keys are equal. Building these needs getActivity() to be non-null.
			mDateCompFormater = DateUtil.createDateFormater(
					getActivity().getResources().getString(R.string.ITEM_GAME_DATE_COMP_FORMAT),
					ConfigManager.getValue("timezone"));
			
			mDateParser = DateUtil.createDateFormater(
					getActivity().getResources().getString(R.string.COMMON_DATE_PARSER),
					getActivity().getResources().getString(R.string.COMMON_DATE_GMT));
		}

		@Override
		public void onStart() {
			if (mListLoading != null && showLoading) {
				mListLoading.showLoading();
			}
		}

		@Override
		public void onAccess(Object result, String gotData) {
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			GameScoreBoard resultData = (GameScoreBoard) result;
			// A null result or an empty games array shows a not-found message without retry, while
			// a fetch error in onError offers retry.
			if (result == null || resultData.getGames() == null || resultData.getGames().length <= 0) {
				mListLoading.setSupportRetryView(false);
				mListLoading.showError(R.string.GAMES_NOT_FOUND_NO_RETRY);
			} else {
				show(resultData.getGames());
			}
			
			// The replay runs whether or not games were found, and the flag is cleared first so
			// the replayed click cannot trigger another replay.
			if (isRefreshFromToken) {
				isRefreshFromToken = false;
				Intent intent = new Intent(Extras.key(K.BROADCAST.ACTION_REFRESH_SCHEDULE));
				getActivity().sendBroadcast(intent);
				onItemClick(parentAdapterView, itemView, touchPosition, touchId);
			}
		}

		private void show(Game[] games) {
			// hide the date of every game that shares its date with the game before it
			for (int i = 0; i < games.length; i++)
			{
				
				for (int j = i+1; j < games.length; j++)
				{
					String iDate = games[i].getDateTimeGMT();
					String jDate = games[j].getDateTimeGMT();
					
					if (
						TextUtils.isEmpty(iDate) == true
						|| TextUtils.isEmpty(jDate) == true
						|| getDateComp(iDate) == null
						|| getDateComp(iDate).equals(getDateComp(jDate)) == false
					)
					{
						// Setting i to j-1 lets the outer i++ land on j, which starts a new group
						// there. For keys A, A, B: at i=0, game 1 matches and is hidden; game 2
						// differs, so i becomes 1 and then 2. Games 0 and 2 keep their dates. An
						// empty or unparseable date also ends a group.
						i = j - 1;
						break;
					}
					games[j].setDateInVisiable(true);
				}

			}
			mListLoading.showContent();
			mScoreBoard.setVisibility(View.VISIBLE);

			mScoreAdapter.reset(games);
			((ListView) mListView.getRefreshableView()).setSelection(mScoreAdapter.getmCurrentPosition());
			mScoreAdapter.notifyDataSetChanged();
			
		}
		
		/**
		 * Returns null when parsing fails, because the ParseException is swallowed. show treats a
		 * null key as the end of a group.
		 */
		private Object getDateComp(String iDate) {
			
			String date = null;
			try {
				date = mDateCompFormater.format(mDateParser.parse(iDate));
			} catch (ParseException e) {}
			
			return date;
		}

		@Override
		public void onError(ERROR error, String gotData) {
			// Clearing the flag means a failed load never replays the remembered click.
			isRefreshFromToken = false;
			if (mListView != null) {
				mListView.onRefreshComplete();
			}
			switch (error) {
				// A geo-blocked error only stops the pull spinner; the list keeps whatever it
				// showed before.
				case GEO_BLOCKED_AREA:
					break;
				default:
					mListLoading.setSupportRetryView(true);
					mListLoading.showError(R.string.GAMES_NOT_FOUND);
					break;
			}
		}
	}

	public class PosterTaskListener implements DataGetterListener {
		private boolean	showLoading;

		public PosterTaskListener(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public void onStart() {
			if (mIndicatorLoading != null && showLoading) {
				mIndicatorLoading.showLoading();
			}
		}

		@Override
		public void onAccess(Object result, String gotData) {
			if (mIndicatorLoading != null) {
				mIndicatorLoading.showContent();
			}
			Sports sports = (Sports) result;
			// A null result still switches the indicator to content and leaves the old pages in
			// place. The adapter is built once, then reset and reattached, and the indicator is
			// moved back to page 0.
			if (sports != null) {
				if (mViewPageAdapter == null) {
					mViewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), sports);
				}
				mViewPageAdapter.reset(sports);
				mViewPage.setAdapter(mViewPageAdapter);
				mPageIndicator.setViewPager(mViewPage, 0);
				mViewPageAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onError(ERROR error, String gotData) {
			switch (error) {
				// Connection and not-found errors allow retry; geo-blocking shows its own message
				// with no retry.
				case CONNECTION_ERROR:
				case DATA_NOT_FOUND:
					mIndicatorLoading.setSupportRetryView(true);
					mIndicatorLoading.showError(R.string.GAMES_NOT_FOUND);
					break;
				case GEO_BLOCKED_AREA:
					mIndicatorLoading.setSupportRetryView(false);
					mIndicatorLoading.showError(R.string.ALERT_DIALOG_BLOCKED_GEO);
					break;
				default:
					mIndicatorLoading.setSupportRetryView(false);
					mIndicatorLoading.showError(R.string.GAMES_NOT_FOUND);
					break;
			}
		}
	}
	
	public class CustomDataListener implements DataGetterListener {

		@Override
		public void onStart() {
			// Always shows the poster spinner, because the poster load waits for this task to
			// finish.
			mIndicatorLoading.showLoading();
		}

		@Override
		public void onAccess(Object result, String gotData) {
			GameScoreBoard data = (GameScoreBoard) result;
			
			Game[] games = (data == null) ? null : data.getGames();
			// Games are copied into the shared CustomData instance only when the array is
			// non-empty; a null or empty result leaves it unchanged.
			if(games != null && games.length > 0) {
				if(mCustomData == null) {
					mCustomData = CustomData.getCurrentInstance();
				}
				mCustomData.setGames(getActivity(), games);
			}

			refreshPoster(true);
		}
		@Override
		public void onError(ERROR error, String gotData) {
			// Starting the poster load on error too means a custom-data failure never leaves the
			// pager unloaded.
			refreshPoster(true);
		}
	}

	@Override
	public void onRefresh() {
		isRefreshFromToken = true;
		refreshPoster(false);
		refreshList(false);
	}

	@Override
	protected void onAppStateChanged(K.BROADCAST broadcast) {
		// Account changes and ACTION_REFRESH_FEATURE reload both parts with spinners, and a
		// scoreboard refresh reloads both without them. A general refresh or a team change reloads
		// only the list, and a score change just redraws the existing rows.
		switch (broadcast) {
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
			default:
				break;
		}
	}

	private void remerberData(AdapterView<?> parent, View view, int position, long id) {
		parentAdapterView = parent;
		itemView = view;
		touchPosition = position;
		touchId = id;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// remembered so the click can be replayed after a token refresh
		remerberData(parent, view, position, id);
		// Shifts the list position down by one, so list position 1 maps to adapter item 0.
		// Playback starts only for a non-null game whose getGs() is non-zero, and this fragment is
		// passed in so VideoUtil can call onRefresh.
		Game game = (Game) mScoreAdapter.getItem(position - 1);
		if(game != null && game.getGs() != 0) {
			VideoUtil.playVideo(getActivity(), getTaskContext(), game, new PlayerSupporterSports(game), this);
			TrackerUtil.trackSchedule(game);
		}
	}
}
