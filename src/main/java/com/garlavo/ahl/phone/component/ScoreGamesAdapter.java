/*
 * Binds an array of Game objects to item_schedule rows, styling each row by its getGs() value and
 * showing team cities, scores, dates and times. The constructor builds the formatters once. One
 * parser reads the games' GMT strings, and the output formats render in the configured time zone.
 * isFromScoreBoard fixes which date pattern is used, both for rows and for the today-match in
 * reset(Game[]). Callers supply data through either reset method, which replaces or extends
 * mGames. getView then reads mGames by position and reuses rows through a Holder kept in each
 * view's tag.
 */
package com.garlavo.ahl.phone.component;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.util.TeamUtil;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class ScoreGamesAdapter extends BaseAdapter {

    private final Resources mResources;
    private final DateFormat mDateFormaterScoreBoard;
    private final DateFormat mDateFormaterSchedule;
    /**
     * Parses the games' GMT date strings; every formatter in this class renders the Date it
     * produces.
     */
    private final DateFormat mDateParser;
    private final DateFormat mTimeFormat;
    private final LayoutInflater mInflater;

    private Game[] mGames;
    private BaseActivity mActivity;
    /**
     * Row index chosen by reset(Game[]); it starts at 0 and the appending reset never changes it.
     */
    private int mCurrentPosition;
    /**
     * Read once in the constructor and scanned by getCityByTeamId on every row bind.
     */
    private Team[] teams;
    /**
     * Fixed at construction; it selects the scoreboard or schedule date formatter in getDate and
     * in reset(Game[]).
     */
    private boolean isFromScoreBoard;


    public ScoreGamesAdapter(BaseActivity activity, GamesContext gamesContext, boolean isFromScoreBoard) {
        super();
        teams = CustomData.getCurrentInstance().getTeams();
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mResources = activity.getResources();

        // Parsing uses the zone from COMMON_DATE_GMT and formatting uses ConfigManager's
        // "timezone" value, so displayed dates and times are converted between the two zones.
        mDateParser = DateUtil.createDateFormater(mResources.getString(R.string.COMMON_DATE_PARSER), mResources.getString(R.string.COMMON_DATE_GMT));

        if(CommonUtil.isFrench()){
            mDateFormaterScoreBoard = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SHURE_FR_FORMAT), ConfigManager.getValue("timezone"));
        }else {
            mDateFormaterScoreBoard = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SHURE), ConfigManager.getValue("timezone"));
        }
        // The schedule pattern comes from one resource whether or not CommonUtil.isFrench() is
        // true.
        mDateFormaterSchedule = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE_FR_FORMAT), ConfigManager.getValue("timezone"));
        mTimeFormat = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_TIME_FORMAT_TABLET), ConfigManager.getValue("timezone"));

        this.isFromScoreBoard= isFromScoreBoard;
    }

    /**
     * Appends when bol is true and a list already exists. For example, with 3 current games and 2
     * new ones, a new 5-slot array holds the old games at 0–2 and the new ones at 3–4. Otherwise
     * games replaces the list outright, null included. In append mode games must be non-null
     * because its length is read. mCurrentPosition is left unchanged.
     */
    public void reset(Game[] games,boolean bol){
        if(mGames!=null && bol){
            int j = 0, oCount = mGames.length, aCount = games.length;
            Game[] arrayGames = new Game[oCount+aCount];
            System.arraycopy(mGames, j, arrayGames, 0, oCount);
            j = 0;
            System.arraycopy(games, j, arrayGames, oCount, aCount);
            mGames = arrayGames;
        }else{
            mGames = games;
        }
        // Notifies in both branches so the attached list redraws with the new contents.
        notifyDataSetChanged();
    }

    /**
     * Picks the first game whose formatted date equals today's in the getDate() pattern, or whose
     * getGs() is 1, whichever comes first. If none matches, mCurrentPosition keeps its previous
     * value.
     */
    public void reset(Game[] games) {
        Date dt = new Date();
        mGames = games;
        // Only a non-empty array moves mCurrentPosition; a null or empty one just replaces
        // mGames.
        if (games != null && games.length > 0) {
            for (int i = 0; i < games.length; i++) {
                // Both sides go through the formatter that getDate picks from isFromScoreBoard, so
                // a game matches when its day in the configured zone equals today's. getDate
                // returns null for an unparseable string, and equalsIgnoreCase(null) is false, so
                // such a game can only be picked through getGs().
                if ((isFromScoreBoard ? mDateFormaterScoreBoard : mDateFormaterSchedule).format(dt).equalsIgnoreCase(getDate(games[i].getDateTimeGMT()))) {
                    mCurrentPosition = i;
                    break;
                }else if (games[i].getGs() == 1) {
                    mCurrentPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();


    }

    @Override
    public int getCount() {
        // A null mGames counts as an empty list, as it is before either reset is called.
        return mGames == null ? 0 : mGames.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..length-1 throw, as with any array index.
        return mGames == null ? null : mGames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates only when no reused row is offered; the Holder stored in the tag avoids
        // repeating findViewById on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_schedule, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Game game = mGames[position];
        if (game.isDateInVisiable()) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
        }
        holder.date.setText(getDate(game.getDateTimeGMT()));

        // An empty result means no team with that id was found, so the team name carried on the
        // game is shown instead.
        String homeTeamCity = getCityByTeamId(game.getHomeId());
        if (!TextUtils.isEmpty(homeTeamCity))
            holder.homeTeam.setText(homeTeamCity);
        else
            holder.homeTeam.setText(game.getHomeTeam());

        String awayTeamCity = getCityByTeamId(game.getAwayId());
        if (!TextUtils.isEmpty(awayTeamCity))
            holder.awayTeam.setText(awayTeamCity);
        else
            holder.awayTeam.setText(game.getAwayTeam());

        // getGs() values 1 and 0 show the LIVE and UPCOMING strings with the start time. Every
        // other value takes the final layout, and values 2 and 3 also get their own play-state
        // text further down.
        if (game.getGs() == 1) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_LIVE));
            holder.container.setBackgroundColor(mResources.getColor(R.color.item_schedule_game_live));
            holder.gameState.setText(getTime(game.getDateTimeGMT()));
            show(holder);
        } else if (game.getGs() == 0) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_UPCOMING));
            holder.container.setBackgroundColor(mResources.getColor(R.color.item_schedule_game_upcoming));
            holder.gameState.setText(getTime(game.getDateTimeGMT()));
            show(holder);
        } else {
            holder.container.setBackgroundColor(mResources.getColor(R.color.item_schedule_game_final));
            holder.gameState.setText(mResources.getString(R.string.ITEM_GAME_FINAL));
            holder.gameState.setTextColor(mResources.getColor(R.color.item_schedule_final_color));
            // Non-empty scores must be integer text, or parseInt throws. For example, home "3" and
            // away "2" takes this branch and colors home as the winner.
            if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore())&& Integer.parseInt(game.getHomeScore()) > Integer.parseInt(game.getAwayScore())){
                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
            }else if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore())&& (("".equals(game.getHomeScore())||"".equals(game.getAwayScore()))||(Integer.parseInt(game.getHomeScore()) != Integer.parseInt(game.getAwayScore())))){
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
            }else{
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
            }
            // When scores are hidden, the else branch replaces the colors just chosen with the
            // neutral winner color and shows placeholder text, so neither color nor text shows the
            // outcome.
            if (SettingsUtil.isDisplayScores(mActivity)) {
                holder.homeTeamScore.setText(game.getHomeScore());
                holder.awayTeamScore.setText(game.getAwayScore());
            } else {
                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
                holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
            }
        }
        
        // Runs after the branches above, so for getGs() values 3 and 2, which both take the final
        // branch, these texts replace whatever playState held.
        if (game.getGs() == 3) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_FINAL_VOD_PHONE));
        } else if (game.getGs() == 2) {
            holder.playState.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_FINAL_DVR));
        }
        TeamUtil.loadTeamLogoByAbbr(mActivity, game.getHomeId(), holder.homeTeamLogo);
        TeamUtil.loadTeamLogoByAbbr(mActivity, game.getAwayId(), holder.awayTeamLogo);
        return convertView;
    }

    /**
     * Scans every team with no early exit, so when ids repeat, the last match's city wins. Returns
     * "" when no id matches, which getView treats as the cue to fall back.
     */
    private String getCityByTeamId(String id) {
        String result = "";
        for (Team team : teams) {
            if (team.getId().equals(id))
                result = team.getCity();
        }
        return result;
    }

    /**
     * Shared by live and upcoming rows. It sets both score texts to ITEM_SCHEDULE_SCORE_OFF and
     * all team and score colors to the neutral winner color, replacing what a reused final row may
     * have set.
     */
    private void show(Holder holder) {
        holder.gameState.setTextColor(mResources.getColor(R.color.item_schedule_upcoming_time_color));
        holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
    }

    /**
     * Parses the GMT string and renders only the time in the configured zone; returns null when
     * parsing fails.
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
     * Uses the same parse as getTime but renders the date with the formatter that isFromScoreBoard
     * selects; returns null on a parse failure.
     */
    private String getDate(String time) {
        String s = null;
        if(isFromScoreBoard){
            try {
                s = mDateFormaterScoreBoard.format(mDateParser.parse(time));
            } catch (ParseException e) {

            }
        }else {
            try {
                s = mDateFormaterSchedule.format(mDateParser.parse(time));
            } catch (ParseException e) {

            }
        }

        return s;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    private class Holder {

        public View container;
        public TextView date;
        public TextView gameState;
        public TextView playState;
        public ImageView homeTeamLogo;
        public TextView homeTeam;
        public TextView homeTeamScore;
        public ImageView awayTeamLogo;
        public TextView awayTeam;
        public TextView awayTeamScore;

        @SuppressWarnings("UnusedDeclaration")
        public Holder(View convertView) {
            container = convertView.findViewById(R.id.item_schedule_titile_container);
            date = (TextView) convertView.findViewById(R.id.item_schedule_date);
            gameState = (TextView) convertView.findViewById(R.id.item_schedule_program_state);
            playState = (TextView) convertView.findViewById(R.id.item_schedule_play_state);

            homeTeam = (TextView) convertView.findViewById(R.id.item_schedule_program_home_team_name);
            homeTeamScore = (TextView) convertView.findViewById(R.id.item_schedule_home_team_score);

            awayTeam = (TextView) convertView.findViewById(R.id.item_schedule_program_away_team_name);
            awayTeamScore = (TextView) convertView.findViewById(R.id.item_scheudle_away_team_score);
            homeTeamLogo = (ImageView) convertView.findViewById(R.id.item_schedule_program_home_team_logo);
            awayTeamLogo = (ImageView) convertView.findViewById(R.id.item_schedule_program_away_team_logo);
        }
    }

    /**
     * Holds only a selected game id, set and read through its accessors.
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
    }

    /**
     * Returns the adapter's own array, not a copy, so changes made through it are seen by getView.
     */
    public Game[] getmGames() {
        return mGames;
    }

    /**
     * Index picked by the last reset(Game[]) that found a match; 0 if none ever did.
     */
    public int getmCurrentPosition() {
        return mCurrentPosition;
    }
}
