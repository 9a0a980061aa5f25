/*
 * Carries one entry of a sports feed list, where the type constants separate games, shows and
 * other items, and lets the player treat it as a publish point. Plain setters and getters hold the
 * feed's fields as strings or ints, and toString renders them as JSON-shaped text. The
 * PublishPointSupport methods derive the publish point type and id from the type field. The stream
 * type comes from asking FeedUtil for a matching Game, so any stream type other than the "archive"
 * default depends on that lookup finding one.
 */
package com.garlavo.ahl.library.bean.dl;

import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.ahl.library.util.FeedUtil;

import java.io.Serializable;

public class Dl implements Serializable, PublishPointSupport {

    private static final long serialVersionUID = -8599323506806675637L;
    /**
     * Values for type. Only S_DL_TYPE_GAME changes behavior here, because getPublishPointType maps
     * every other value, including 2 or any unlisted number, to PROGRAM.
     */
    public static final int S_DL_TYPE_GAME=0;
    public static final int S_DL_TYPE_SHOW=1;
    public static final int S_DL_TYPE_OTHER=2;

    private String result;
    private String program_desc;
    private String linear_channel_id;
    private String link;
    private int type;
    private int lead_id;
    private String home_id;
    private int rank;
    private String description;
    private String away_team;
    private String game_id;//gameid
    private String name;
    private String sport_id;
    private String live_event_flag;
    private String home_team;
    private String program_id;//program id
    private String away_id;
    private String text;
    private String home_score;
    private String MODELNAME;
    /**
     * Nested date object. toString embeds its own toString inside quotes, so it appears as a
     * quoted string rather than as a nested object.
     */
    private GameDate game_date;
    private String program_name;
    private String away_score;
    private String image;
    private String league_id;
    private String hidden;
    private String seoname;
    /**
     * Read only by isPlayOff; this class offers no setter or getter for it.
     */
    private String game_type;

    /**
     * This class has no setter for it, so isNoAccess reports whatever value it holds, which is
     * false by default.
     */
    private boolean noAccess;
    private String season;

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

    public void setResult(String result){
        this.result=result;
    }
    public String getResult(){
        return this.result;
    }
    public void setProgram_desc(String program_desc){
        this.program_desc=program_desc;
    }
    public String getProgram_desc(){
        return this.program_desc;
    }
    public void setLinear_channel_id(String linear_channel_id){
        this.linear_channel_id=linear_channel_id;
    }
    public String getLinear_channel_id(){
        return this.linear_channel_id;
    }
    public void setLink(String link){
        this.link=link;
    }
    public String getLink(){
        return this.link;
    }
    /**
     * Drives publish point behavior: 0 makes this entry a game keyed by game_id, and any other
     * value makes it a program keyed by program_id.
     */
    public void setType(int type){
        this.type=type;
    }
    public int getType(){
        return this.type;
    }
    public void setLead_id(int lead_id){
        this.lead_id=lead_id;
    }
    public int getLead_id(){
        return this.lead_id;
    }
    public void setHome_id(String home_id){
        this.home_id=home_id;
    }
    public String getHome_id(){
        return this.home_id;
    }
    public void setRank(int rank){
        this.rank=rank;
    }
    public int getRank(){
        return this.rank;
    }
    public void setDescription(String description){
        this.description=description;
    }
    public String getDescription(){
        return this.description;
    }
    public void setAway_team(String away_team){
        this.away_team=away_team;
    }
    public String getAway_team(){
        return this.away_team;
    }
    public void setGame_id(String game_id){
        this.game_id=game_id;
    }
    public String getGame_id(){
        return this.game_id;
    }
    public void setName(String name){
        this.name=name;
    }
    public String getName(){
        return this.name;
    }
    public void setSport_id(String sport_id){
        this.sport_id=sport_id;
    }
    public String getSport_id(){
        return this.sport_id;
    }
    public void setLive_event_flag(String live_event_flag){
        this.live_event_flag=live_event_flag;
    }
    public String getLive_event_flag(){
        return this.live_event_flag;
    }
    public void setHome_team(String home_team){
        this.home_team=home_team;
    }
    public String getHome_team(){
        return this.home_team;
    }
    public void setProgram_id(String program_id){
        this.program_id=program_id;
    }
    public String getProgram_id(){
        return this.program_id;
    }
    public void setAway_id(String away_id){
        this.away_id=away_id;
    }
    public String getAway_id(){
        return this.away_id;
    }
    public void setText(String text){
        this.text=text;
    }
    public String getText(){
        return this.text;
    }

    public void setHome_score(String home_score){
        this.home_score=home_score;
    }
    public String getHome_score(){
        return this.home_score;
    }
    public void setMODELNAME(String MODELNAME){
        this.MODELNAME=MODELNAME;
    }
    public String getMODELNAME(){
        return this.MODELNAME;
    }
    public void setProgram_name(String program_name){
        this.program_name=program_name;
    }
    public String getProgram_name(){
        return this.program_name;
    }
    public void setAway_score(String away_score){
        this.away_score=away_score;
    }
    public String getAway_score(){
        return this.away_score;
    }
    public void setImage(String image){
        this.image=image;
    }
    public String getImage(){
        return this.image;
    }
    public void setLeague_id(String league_id){
        this.league_id=league_id;
    }
    public String getLeague_id(){
        return this.league_id;
    }
    public void setHidden(String hidden){
        this.hidden=hidden;
    }
    public String getHidden(){
        return this.hidden;
    }
    public void setSeoname(String seoname){
        this.seoname=seoname;
    }
    public String getSeoname(){
        return this.seoname;
    }

    /**
     * Builds one JSON-shaped object by concatenation. String fields are wrapped in quotes, while
     * the int fields type, lead_id and rank are written bare, and a null string field prints as
     * the quoted text "null". For example, type 0, rank 5 and name Hockey give "type" : 0, "rank"
     * : 5 and "name" : "Hockey". The fields season, noAccess and game_type do not appear in the
     * text.
     */
    public String toString(){
        String arr1 = "\"result\" : \"" + result +  "\",";
        String arr2 = "\"program_desc\" : \"" + program_desc +  "\",";
        String arr3 = "\"linear_channel_id\" : \"" + linear_channel_id +  "\",";
        String arr4 = "\"link\" : \"" + link +  "\",";
        String arr5 = "\"type\" : " + arrToString(type) +  ",";
        String arr6 = "\"lead_id\" : " + arrToString(lead_id) +  ",";
        String arr7 = "\"home_id\" : \"" + home_id +  "\",";
        String arr8 = "\"rank\" : " + arrToString(rank) +  ",";
        String arr9 = "\"description\" : \"" + description +  "\",";
        String arr10 = "\"away_team\" : \"" + away_team +  "\",";
        String arr11 = "\"game_id\" : \"" + game_id +  "\",";
        String arr12 = "\"name\" : \"" + name +  "\",";
        String arr13 = "\"sport_id\" : \"" + sport_id +  "\",";
        String arr14 = "\"live_event_flag\" : \"" + live_event_flag +  "\",";
        String arr15 = "\"home_team\" : \"" + home_team +  "\",";
        String arr16 = "\"program_id\" : \"" + program_id +  "\",";
        String arr17 = "\"away_id\" : \"" + away_id +  "\",";
        String arr18 = "\"text\" : \"" + text +  "\",";
        String arr19 = "\"home_score\" : \"" + home_score +  "\",";
        String arr27 = "\"mODELNAME\" : \"" + MODELNAME +  "\",";
        String arr28 = "\"game_date\" : \"" + game_date +  "\",";
        String arr29 = "\"program_name\" : \"" + program_name +  "\",";
        String arr30 = "\"away_score\" : \"" + away_score +  "\",";
        String arr31 = "\"image\" : \"" + image +  "\",";
        String arr32 = "\"league_id\" : \"" + league_id +  "\",";
        String arr33 = "\"hidden\" : \"" + hidden +  "\",";
        // The last pair has no trailing comma, so the closing brace follows it directly.
        String arr34 = "\"seoname\" : \"" + seoname +  "\"";
        return "{" + arr1 + arr2 + arr3 + arr4 + arr5 +  arr6 + arr7 + arr8 + arr9 + arr10 +  arr11 + arr12 + arr13 + arr14 + arr15 +  arr16 + arr17 + arr18 + arr19 + arr27 +  arr28 + arr29 + arr30 + arr31 + arr32 +  arr33 + arr34 +  "}";
    }

    /**
     * Concatenating with an empty string turns the autoboxed int into its decimal text, so 12
     * becomes "12", and a null value becomes "null".
     */
    private String arrToString(Object arr){
        return "" + arr;
    }

    public GameDate getGame_date() {
        return game_date;
    }

    public void setGame_date(GameDate game_date) {
        this.game_date = game_date;
    }

    /**
     * Type 0 reports GAME and every other type reports PROGRAM, so shows and other items are both
     * treated as programs.
     */
    @Override
    public TYPE getPublishPointType() {
        return getType()==S_DL_TYPE_GAME? TYPE.GAME:TYPE.PROGRAM;
    }

    /**
     * Picks the id that matches getPublishPointType. With type 0 and game_id "g1" it returns "g1";
     * with type 1 it returns program_id even when game_id is also set.
     */
    @Override
    public String getPublishPointId() {
        return TYPE.GAME==getPublishPointType()? getGame_id():getProgram_id();
    }

    /**
     * Looks up a Game for this entry through FeedUtil and returns that game's stream type. When no
     * game is found, the entry is reported as "archive", the same text as
     * Game.GAME_STREAM_TYPE_ARCHIVE. The result therefore depends on what the lookup returns at
     * call time.
     */
    @Override
    public String getPublishPointGtType() {
        Game game= FeedUtil.getDlGame(this);
        return game!=null?game.getPublishPointGtType():"archive";
    }

    /**
     * Team ids come straight from home_id and away_id with no check against type, so a program
     * entry returns whatever those fields hold, possibly null.
     */
    @Override
    public String getGameHomeTeamId() {
        return getHome_id();
    }

    @Override
    public String getGameAwayTeamId() {
        return getAway_id();
    }

    /**
     * "3" in game_type marks a playoff. A null or any other value returns false, because equals is
     * called on the literal rather than on the field.
     */
    @Override
    public boolean isPlayOff() {
        return "3".equals(game_type);
    }
}
