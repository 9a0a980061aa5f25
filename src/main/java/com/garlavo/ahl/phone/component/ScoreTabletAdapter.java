/*
 * Binds games to item_featured_tablet cells, showing a date, a start time or final scores by
 * getGs() value, along with two team logos and a play-state button text. The constructor builds
 * one GMT parser, a date formatter chosen by language, and a time formatter, the latter two using
 * the configured time zone. reset(Game[]) swaps in the array and picks mCurrentPosition. getView
 * reads mGames by position and reuses cells through a Holder kept in each view's tag.
 */
package com.garlavo.ahl.phone.component;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.util.TeamUtil;
import com.garlavo.android.common.connection.image.ImageTaskContext;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class ScoreTabletAdapter extends BaseAdapter {

    private final Resources mResources;
    /**
     * Single date formatter, French or default pattern, fixed at construction and used both for
     * cell dates and for matching today in reset.
     */
    private final DateFormat mDateFormater;
    private final DateFormat mDateParser;
    private final DateFormat mTimeFormat;
    private final LayoutInflater mInflater;

    private Game[] mGames;
    private BaseActivity mActivity;
    /**
     * Starts at 0 and changes only when reset finds a match.
     */
    private int mCurrentPosition;
    public ScoreTabletAdapter(BaseActivity activity, GamesContext gamesContext, ImageTaskContext imageTaskContext) {
        super();
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mResources = activity.getResources();

        mDateParser = DateUtil.createDateFormater(mResources.getString(R.string.COMMON_DATE_PARSER), mResources.getString(R.string.COMMON_DATE_GMT));
        if(CommonUtil.isFrench()){
            mDateFormater = DateUtil.createDateFormater(mActivity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SHURE_FR_FORMAT), ConfigManager.getValue("timezone"));
        }else {
            mDateFormater = DateUtil.createDateFormater(mActivity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SHURE), ConfigManager.getValue("timezone"));
        }
        
        mTimeFormat = DateUtil.createDateFormater(mActivity.getResources().getString(R.string.ITEM_GAME_TIME_FORMAT_TABLET), ConfigManager.getValue("timezone"));
    }

    /**
     * Picks the first game whose date, rendered with mDateFormater, equals today's or whose
     * getGs() is 1; with no match, the previous index stays. It does not call
     * notifyDataSetChanged, so the view redraws only when the caller triggers that.
     */
    public void reset(Game[] games) {
        Date dt = new Date();
        mGames = games;
        // A null or empty array only replaces mGames.
        if (games != null && games.length > 0) {
            for (int i = 0; i < games.length; i++) {
                // getDate returns null for an unparseable string, and equalsIgnoreCase(null) is
                // false, so such a game can only match through getGs().
                if (mDateFormater.format(dt).equalsIgnoreCase(getDate(games[i].getDateTimeGMT()))) {
                    mCurrentPosition = i;
                    break;
                }else if (games[i].getGs() == 1) {
                    mCurrentPosition = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null mGames reads as empty, as it is before the first reset.
        return mGames == null ? 0 : mGames.length;
    }

    @Override
    public Object getItem(int position) {
        return mGames == null ? null : mGames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates only when no reused view is given; later binds take the Holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_featured_tablet, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Game game = mGames[position];
        // Date text is set only when the view is visible, so a hidden date view keeps whatever
        // text a reused cell left.
        if (game.isDateInVisiable()) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(getDate(game.getDateTimeGMT()));
        }
        
        // Values 1 and 0 use the LIVE_TAB and UPCOMING_TAB texts and colors with the start time.
        // Any other value goes to the final layout, where 3 and 2 then get their own texts.
        if (game.getGs() == 1) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_LIVE_TAB));
            holder.playState.setTextColor(mResources.getColor(R.color.item_featured_tablet_play_live_color));
            holder.gameState.setText(getTime(game.getDateTimeGMT()));
            show(holder);
        } else if (game.getGs() == 0) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_UPCOMING_TAB));
            holder.playState.setTextColor(mResources.getColor(R.color.item_featured_tablet_play_upcoming_color));
            holder.gameState.setText(getTime(game.getDateTimeGMT()));
            show(holder);
        } else {
            holder.gameState.setText(mResources.getString(R.string.ITEM_GAME_FINAL));
            holder.gameState.setTextColor(mResources.getColor(R.color.item_featured_tablet_play_state_color));
            // Only score colors change in this chain. Non-empty scores must be integer text, or
            // parseInt throws. For example, "3" vs "2" marks home as the winner.
            if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore())&& Integer.parseInt(game.getHomeScore()) > Integer.parseInt(game.getAwayScore())){
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
            }else if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore())&& (("".equals(game.getHomeScore())||"".equals(game.getAwayScore()))||(Integer.parseInt(game.getHomeScore()) != Integer.parseInt(game.getAwayScore())))){
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
            }else{
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
            }
            // Hidden scores replace the colors chosen above with the neutral one and show the
            // placeholder text.
            if (SettingsUtil.isDisplayScores(mActivity)) {
                holder.homeTeamScore.setText(game.getHomeScore());
                holder.awayTeamScore.setText(game.getAwayScore());
            } else {
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
                holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
            }
            holder.playState.setTextColor(mResources.getColor(R.color.item_featured_tablet_play_final_color));
        }
        // Runs after the branches, so for getGs() values 3 and 2 these texts replace the
        // play-state text of the final cell.
        if (game.getGs() == 3) {
            holder.playState.setText(mResources.getString(R.string.WATCH_REPLAY));
        } else if (game.getGs() == 2) {
            holder.playState.setText(mResources.getString(R.string.WATCH_NOW));
        }
        TeamUtil.loadTeamLogoByAbbr(mActivity, game.getHomeId(), holder.homeTeamLogo);
        TeamUtil.loadTeamLogoByAbbr(mActivity, game.getAwayId(), holder.awayTeamLogo);
        // Fully qualified because the imported common DateUtil has the same simple name; it is
        // called after playState's text and color are set above.
        com.garlavo.ahl.library.util.DateUtil.setWatchBtnVisible(holder.playState, game);
        return convertView;
    }

    /**
     * Placeholder scores in the neutral color for live or upcoming rows.
     */
    private void show(Holder holder) {
        holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
    }

    /**
     * Time of day in the configured zone; returns null if the GMT string cannot be parsed.
     */
    private CharSequence getTime(String dateTimeGMT) {
        String s = null;
        try {
            s = mTimeFormat.format(mDateParser.parse(dateTimeGMT));
        } catch (ParseException e) {

        }
        return s;
    }

    /**
     * Date in the chosen pattern and zone; returns null on a parse failure.
     */
    private String getDate(String time) {
        String s = null;
        try {
            s = mDateFormater.format(mDateParser.parse(time));
        } catch (ParseException e) {

        }
        return s;
    }

    /**
     * Looks up the cell's child views once per inflated view.
     */
    private class Holder {

        public TextView date;
        public TextView gameState;
        public TextView playState;
        public ImageView homeTeamLogo;
        public TextView homeTeamScore;
        public ImageView awayTeamLogo;
        public TextView awayTeamScore;

        @SuppressWarnings("UnusedDeclaration")
        public Holder(View convertView) {
            date = (TextView) convertView.findViewById(R.id.item_featured_tablet_play_date);
            gameState = (TextView) convertView.findViewById(R.id.item_featured_tablet_play_state);
            playState = (TextView) convertView.findViewById(R.id.item_feature_teblet_watch_btn);

            homeTeamScore = (TextView) convertView.findViewById(R.id.item_featured_tablet_home_team_score);

            awayTeamScore = (TextView) convertView.findViewById(R.id.item_featured_tablet_away_team_score);
            homeTeamLogo = (ImageView) convertView.findViewById(R.id.item_featured_tablet_home_team_logo);
            awayTeamLogo = (ImageView) convertView.findViewById(R.id.item_featured_tablet_away_team_logo);
        }
    }

    /**
     * Holds a selected game id through a plain setter and getter.
     */
    public static class GamesContext {

        private String mSelectedGameId;

        public GamesContext(boolean display) {
            super();
        }

        public void setSelectedGameId(String gameId) {
            mSelectedGameId = gameId;
        }

        public String getSelectedGameId() {
            return mSelectedGameId;
        }

        public void setDisplayScore(boolean b) {

        }
    }

    /**
     * Index set by the last reset that found a match; 0 if none has matched.
     */
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }
}
