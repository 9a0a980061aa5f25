/*
 * Represents one game from a schedule or scoreboard and serves it to the player as a publish
 * point. The int gs holds the game state, from 0 for upcoming through 3 for final on demand, and
 * getGtType turns it into the stream type string that getPublishPointGtType passes on. Equality
 * and hashing rest on id alone, so two instances with the same id count as the same game in sets
 * and maps. getVideoDescription builds a display line from the team fields and the GMT start time,
 * shown in the configured timezone.
 */
package com.garlavo.ahl.library.bean.game;

import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.io.Serializable;
import java.text.DateFormat;

public class Game implements Serializable, PublishPointSupport {

    private static final long serialVersionUID = 4892981053404371376L;

    /**
     * Codes stored in gs. getGtType maps each code to the stream type string in the same position
     * below; for example, GAME_IS_FINAL_DVR (2) maps to "dvr".
     */
    public static final int GAME_IS_UPCOMING = 0;
    public static final int GAME_IS_LIVE = 1;
    public static final int GAME_IS_FINAL_DVR = 2;
    public static final int GAME_IS_FINAL_VOD = 3;

    public static final String GAME_STREAM_TYPE_UPCOMING = "upcoming";
    public static final String GAME_STREAM_TYPE_LIVE = "live";
    public static final String GAME_STREAM_TYPE_DVR = "dvr";
    public static final String GAME_STREAM_TYPE_ARCHIVE = "archive";

    private String id;
    private String date;
    private String dateTimeGMT;
    private String logo;
    private String home_id;
    private String home_team;
    private String home_score;
    private String home_team_name;
    private String away_id;
    private String away_team;
    private String away_score;
    private String away_team_name;
    private String programId;
    private boolean isGame;
    private boolean noAccess;
    private String season;
    private String home_team_city;
    private String away_team_city;

    private String league;
    private int gs;
    private String sport;
    private String type;

    @Override
    public boolean isNoAccess() {
        return noAccess;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    /**
     * This is the only field here with a setter, and nothing in this class reads it except its
     * getter.
     */
    private boolean dateInVisiable;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getDateTimeGMT() {
        return dateTimeGMT;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isGame() {
        return isGame;
    }

    public String getHomeId() {
        return home_id;
    }

    public String getHomeTeam() {
        return home_team;
    }

    public String getHomeScore() {
        return home_score;
    }

    public String getHomeTeamName() {
        return home_team_name;
    }

    public String getAwayId() {
        return away_id;
    }

    public String getAwayTeam() {
        return away_team;
    }

    public String getAwayScore() {
        return away_score;
    }

    public String getAwayTeamName() {
        return away_team_name;
    }

    public String getProgramId() {
        return programId;
    }

    public int getGs() {
        return gs;
    }

    public String getSport() {
        return sport;
    }

    public String getLeagueId() {
        return league;
    }

    public boolean isLive(){
        return gs==GAME_IS_LIVE;
    }

    /**
     * A Game matches another Game when their ids are equal text. Any other argument, including
     * null, falls through to Object.equals and yields false.
     */
    @Override
    public boolean equals(Object o) {

        boolean state ;
        if(o instanceof Game){
            Game game = (Game) o;
            state = id.equals(game.getId());
        }else{
            state = super.equals(o);
        }

        return state;
    }

    /**
     * Hashes only id, matching equals, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Any gs outside 0 to 3 returns null, and getPublishPointGtType then passes that null on
     * unchanged.
     */
    public String getGtType() {
        switch (gs){
            case 0:
                return GAME_STREAM_TYPE_UPCOMING;
            case 1:
                return GAME_STREAM_TYPE_LIVE;
            case 2:
                return GAME_STREAM_TYPE_DVR;
            case 3:
                return GAME_STREAM_TYPE_ARCHIVE;
            default:
                return null;
        }
    }

    /**
     * Parses dateTimeGMT as a timestamp with milliseconds in GMT and reformats it as
     * month/day/year in the timezone read from configuration. Because of the zone change, a
     * late-evening or early-morning time can land on a different calendar day than in GMT. If the
     * second formatter is null or any step throws, the date part stays empty, giving text such as
     * "42:Away at Home on " with nothing after "on".
     */
    public String getVideoDescription(){
        String ret="";
        try {
            DateFormat df= DateUtil.createDateFormater("yyyy-MM-dd'T'HH:mm:ss.SSS", "GMT");
            DateFormat df2= DateUtil.createDateFormater("M/d/yyyy", ConfigManager.getValue("timezone"));
            if(df2!=null){
                ret=df2.format(df.parse(dateTimeGMT));
            }
            System.out.println("need time "+ret);
        } catch (Exception e) {
        }
        return getId()+":"+away_team+" at "+home_team+" on "+ret;
    }

    public boolean isDateInVisiable() {
        return dateInVisiable;
    }

    public void setDateInVisiable(boolean dateInVisiable) {
        this.dateInVisiable = dateInVisiable;
    }

    public String getHome_team_city() {
        return home_team_city;
    }

    public String getAway_team_city() {
        return away_team_city;
    }

    @Override
    public TYPE getPublishPointType() {
        return TYPE.GAME;
    }

    @Override
    public String getPublishPointId() {
        return getId();
    }

    @Override
    public String getPublishPointGtType() {
        return getGtType();
    }

    @Override
    public String getGameHomeTeamId() {
        return getHomeId();
    }

    @Override
    public String getGameAwayTeamId() {
        return getAwayId();
    }

    @Override
    public boolean isPlayOff() {
        return "3".equals(type);
    }
}
