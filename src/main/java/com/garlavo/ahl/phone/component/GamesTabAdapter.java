/*
 * Turns an array of games into schedule rows: each row shows the date, team names, logos, scores
 * and a watch or upcoming label chosen by the game's state. reset() replaces or appends the array
 * and notifies the list, and getView fills recycled rows through a cached Holder, looking team
 * cities up in the team list read at construction. Dates are parsed from GMT strings with one
 * format and printed in the configured timezone with separate date and time formats. The
 * fetchPersistentImage methods hand image tasks to the persistent fetcher using the image context
 * given to the constructor.
 */
package com.garlavo.ahl.phone.component;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseActivity;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Team;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.ahl.library.util.TeamUtil;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.connection.image.ImageTaskContext;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.text.ParseException;

public class GamesTabAdapter extends BaseAdapter
{
    private Game[] mGames;
    private final LayoutInflater mInflater;
    private final ImageTaskContext mImageTaskContext;
    private BaseActivity mActivity;
    private final DateFormat mDateFormater;
    private final DateFormat mDateParser;
    private final DateFormat mTimeFormat;
    private final Resources mResources;
    /**
     * Read once when the adapter is built and scanned by getCityByTeamId for every row.
     */
    private Team[] teams = CustomData.getCurrentInstance().getTeams();
    public GamesTabAdapter(final BaseActivity activity, GamesContext gamesContext, final ImageTaskContext imageTaskContext)
    {
        this.mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mImageTaskContext = imageTaskContext;
        mResources = mActivity.getResources();
        // Parser for the games' date strings, in the GMT zone named by a string resource; the two
        // formatters below print in the configured timezone.
        mDateParser = DateUtil.createDateFormater(mResources.getString(R.string.COMMON_DATE_PARSER),
                mResources.getString(R.string.COMMON_DATE_GMT));
        mDateFormater = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_DATE_FORMAT_TABLET_SCHEDULE_FR_FORMAT),
                ConfigManager.getValue("timezone"));
        mTimeFormat = DateUtil.createDateFormater(activity.getResources().getString(R.string.ITEM_GAME_TIME_FORMAT_TABLET),
                ConfigManager.getValue("timezone"));

    }

    /**
     * With no current array, or isAttach false, the new array replaces the old one; otherwise both
     * are copied into a new array, old games first. For example 3 shown games plus 2 attached give
     * 5 rows, the attached ones at positions 3 and 4.
     */
    public void reset(final Game[] pGames, boolean isAttach)
    {
        if(mGames==null||!isAttach){
            mGames = pGames;
        }
        else
        {
            int oCount=mGames.length;
            int aCount = pGames.length;
            Game[] newGames = new Game[oCount + aCount];
            System.arraycopy(mGames, 0, newGames, 0, oCount);
            System.arraycopy(pGames, 0, newGames, oCount, aCount);
            mGames=newGames;
        }
        notifyDataSetChanged();

    }

    @Override
    public int getCount()
    {
        // Zero rows until reset() has supplied an array.
        return mGames == null ? 0 : mGames.length;
    }

    @Override
    public Object getItem(final int position)
    {
        // Position is not range-checked; it must be below getCount().
        return  mGames == null ? null : mGames[position];
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final GamesTabAdapter.Holder holder;
        final View view;
        // Rows are recycled: a new row is inflated with a Holder stored as its tag, and a reused
        // row gets its Holder back from the tag. Because of this, every branch below sets
        // visibility, text and colour afresh rather than relying on layout defaults.
        if (null == convertView)
        {
            view = mInflater.inflate(R.layout.item_schedule_tablet, parent, false);
            holder = new GamesTabAdapter.Holder(view);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (GamesTabAdapter.Holder) view.getTag();
        }

        Game game = mGames[position];
        // The date view is hidden for games flagged this way, but its text is still set.
        if(game.isDateInVisiable()){
            holder.date.setVisibility(View.GONE);
        }
        else {
            holder.date.setVisibility(View.VISIBLE);
        }
        holder.date.setText(getDate(game.getDateTimeGMT()));

        // The city from the team list is preferred; an empty result falls back to the name the
        // game carries.
        String homeTeamCity = getCityByTeamId(game.getHomeId());
        if(!TextUtils.isEmpty(homeTeamCity))
        {
            holder.homeTeam.setText(homeTeamCity);
        }
        else {
            holder.homeTeam.setText(game.getHomeTeam());
        }

        String awayTeamCity = getCityByTeamId(game.getAwayId());
        if(!TextUtils.isEmpty(awayTeamCity))
        {
            holder.awayTeam.setText(awayTeamCity);
        }
        else {
            holder.awayTeam.setText(game.getAwayTeam());
        }

        // game state: 1 live, 0 upcoming, anything else finished
        if (game.getGs() == 1){
            holder.watchLiveButton.setVisibility(View.VISIBLE);
            holder.watchFinalButton.setVisibility(View.GONE);
            holder.upComing.setVisibility(View.GONE);

            holder.watchLiveButton.setText(mResources.getString(R.string.WATCH_LIVE));
            // setScoreText resets placeholder scores and neutral colours, which a recycled row may
            // still carry from a finished game.
            setScoreText(holder);
            holder.status.setText(getTime(game.getDateTimeGMT()));

        }
        else if (game.getGs() == 0)
        {
            holder.watchLiveButton.setVisibility(View.GONE);
            holder.upComing.setVisibility(View.VISIBLE);
            holder.watchFinalButton.setVisibility(View.GONE);
            setScoreText(holder);
            holder.status.setText(getTime(game.getDateTimeGMT()));
        }
        else 
        {
            // Home is shown as winner when both scores are non-empty and home's number is higher;
            // for example 4 and 2 colour home as winner and away as loser.
            if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore()) && Integer.parseInt(game.getHomeScore())>Integer.parseInt(game.getAwayScore()))
            {

                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
            }
            else
            {
                // Reached when home is not ahead. The condition is true when both scores are
                // present and differ, which here means away leads, for example 1 and 3; ties such
                // as 2 and 2, and games missing a score, fall to the branch that colours both
                // sides as winners.
                if(!"".equals(game.getHomeScore()) && !"".equals(game.getAwayScore())
                        && ("".equals(game.getHomeScore()) || "".equals(game.getAwayScore()) || Integer.parseInt(game.getHomeScore())!=Integer.parseInt(game.getAwayScore())))
                {
                    holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                    holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                    holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
                    holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_loser_color));
                }
                else
                {
                    holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                    holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                    holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                    holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                }

            }

            // When score display is off in the settings, the placeholder text replaces the scores
            // and the neutral colours override the winner and loser colours chosen above.
            if (SettingsUtil.isDisplayScores(mActivity)){
                holder.homeTeamScore.setText(game.getHomeScore());
                holder.awayTeamScore.setText(game.getAwayScore());
            }
            else
            {
                holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
                holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
                holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_LIVE_OR_UPCOMING_SCORE));
            }

            holder.watchLiveButton.setVisibility(View.GONE);
            holder.watchFinalButton.setVisibility(View.VISIBLE);
            holder.upComing.setVisibility(View.GONE);
            // Finished rows show the final label in place of a start time.
            holder.status.setText(mResources.getString(R.string.ITEM_SCHEDULE_TABLET_FINAL));

        }
        
        // Finished games get their watch label here: state 3 reads replay and state 2 watch now;
        // other finished states keep whatever label the row's watch view already had.
        if(game.getGs() == 3){
            holder.watchFinalButton.setText(mResources.getString(R.string.WATCH_REPLAY));
        } else if(game.getGs() == 2) {
            holder.watchFinalButton.setText(mResources.getString(R.string.WATCH_NOW));
        }

        // Logos are loaded by team id for both sides on every bind.
        TeamUtil.loadTeamLogoByAbbr(mActivity,game.getHomeId(), holder.homeTeamLogo);
        TeamUtil.loadTeamLogoByAbbr(mActivity,game.getAwayId(), holder.awayTeamLogo);

        return view;
    }

    /**
     * Scans every team and keeps the city of the last one whose id equals the given id, or returns
     * an empty string when none match.
     */
    private String getCityByTeamId(String id)
    {
        String result = "";
        for(Team team : teams)
        {
            if(team.getId().equals(id))
            {
                result = team.getCity();
            }
        }
        return result;
    }

    /**
     * Placeholder scores and neutral name and score colours for games without a result.
     */
    private void setScoreText(Holder holder)
    {
        holder.awayTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.homeTeamScore.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        holder.homeTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.awayTeam.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.homeTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
        holder.awayTeamScore.setTextColor(mResources.getColor(R.color.item_schedule_final_winner_color));
    }
    /**
     * Parses the GMT string and prints only the time in the configured timezone; on a parse
     * failure it returns null.
     */
    private CharSequence getTime(String string) {
        String result = null;
        try {
            result =  mTimeFormat.format(mDateParser.parse(string));
        } catch (ParseException pE) {
        }
        return result;
    }

    /**
     * Same parse as getTime but printed with the date format; it also returns null when parsing
     * fails.
     */
    private String getDate(String time){
        String result = null;
        try {
            result =  mDateFormater.format(mDateParser.parse(time));
        } catch (ParseException pE) {
        }
        return result;
    }

    /**
     * Returns the live array, so writes to its elements appear the next time rows are bound.
     */
    public Game[] getmGames()
    {
        return mGames;
    }

    /**
     * Caches the row's child views so that binding a recycled row needs no view lookups.
     */
    private class Holder{
        public TextView status;
        public TextView watchFinalButton;
        public TextView watchLiveButton;
        public TextView awayTeam;
        public TextView homeTeam;
        public TextView date;
        public TextView upComing;
        public TextView awayTeamScore;
        public TextView homeTeamScore;
        public ImageView homeTeamLogo;
        public ImageView awayTeamLogo;
        public View watchBtnContainer;

        public Holder(final View view){
            date = (TextView) view.findViewById(R.id.item_schedule_tablet_date);
            awayTeamLogo =((ImageView) view.findViewById(R.id.item_schedule_tablet_away_logo));
            awayTeam = (TextView) view.findViewById(R.id.item_schedule_tablet_away_name);
            awayTeamScore = (TextView) view.findViewById(R.id.item_schedule_tablet_away_score);
            homeTeamLogo = ((ImageView) view.findViewById(R.id.item_schedule_tablet_home_logo));
            homeTeam = (TextView) view.findViewById(R.id.item_schedule_tablet_home_name);
            homeTeamScore = (TextView) view.findViewById(R.id.item_schedule_tablet_home_score);
            status = (TextView) view.findViewById(R.id.item_schedule_tablet_status);
            watchFinalButton = (TextView) view.findViewById(R.id.item_schedule_tablet_final_watch_btn);
            watchLiveButton = (TextView) view.findViewById(R.id.item_schedule_tablet_live_watch_btn);
            upComing = (TextView)view.findViewById(R.id.item_schedule_tablet_watch_upcoming);
            watchBtnContainer = view.findViewById(R.id.item_schedule_tablet_watch_container);
        }
    }

    /**
     * Holds the id of the selected game; the constructor's flag is not stored.
     */
    public static class GamesContext
    {
        private String mSelectedGameId;

        public GamesContext(final boolean pForWatchableGames)
        {
        }

        public void setSelectedGameId(String pSelectedGameId)
        {
            this.mSelectedGameId = pSelectedGameId;
        }

        public String getSelectedGameId()
        {
            return mSelectedGameId;
        }
    }

    /**
     * Queues the task on the persistent image fetcher.
     */
    public void fetchPersistentImage(final ImageTask pImageTask)
    {
        ImageFetcher.getPersistentFetcher().execute(pImageTask);
    }

    /**
     * Builds a task from the adapter's image context, the URL, target view, progress bar and stub
     * resource, then queues it through the method above.
     */
    public void fetchPersistentImage(final String sourceUrl, final View target, final ProgressBar progressBar, int resStub)
    {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, sourceUrl, target, progressBar, resStub));
    }
}
