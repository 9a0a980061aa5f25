/*
 * Describes a game for casting. Setters fill the team, order and state fields, and toCastProvider
 * adds them to the provider that NLCastBase builds. The receiver then gets team ids, names and
 * logos, the home-first flag, a live flag, and gameState and paramsType in the app data.
 */
package com.garlavo.android.chromecast.provider;

/**
 * Game item: the two teams and the game state go into the provider's data and app data.
 */
public class NLCastGame extends NLCastBase {

    /**
     * Stored as paramsType in the app data so the receiver can tell that this item is a game.
     */
    public static final String PARAMS_TYPE = "game";

    private boolean game;

    private String awayTeamId;

    private String awayTeamName;

    private String awayTeamLogo;

    private String homeTeamId;

    private String homeTeamName;

    private String homeTeamLogo;

    private boolean sportHomeFirst;

    /**
     * AppData param: 1 live, 2 dvr, 3 archive, 0 unknown.
     */
    private int gameState;

    public NLCastGame() {
        super();
    }

    @Override
    public NLCastProvider toCastProvider() {
        // Starts from the base provider, so the shared fields that NLCastBase sets are kept, and
        // the game fields are added on top.
        NLCastProvider provider = super.toCastProvider();
        provider.setGame(game);
        provider.setAwayTeamId(awayTeamId);
        provider.setAwayTeamName(awayTeamName);
        provider.setAwayTeamLogo(awayTeamLogo);
        provider.setHomeTeamId(homeTeamId);
        provider.setHomeTeamName(homeTeamName);
        provider.setHomeTeamLogo(homeTeamLogo);
        provider.setSportHomeFirst(sportHomeFirst);
        // Only state 1 marks the provider live. For example, gameState 2 (dvr) gives live false,
        // while the raw value 2 still goes into the app data on the next line.
        provider.setLive(gameState == 1);
        provider.putAppDataParams("gameState", gameState);
        // Written on every call, so a game provider always carries the game params type, whatever
        // the base class put there.
        provider.putAppDataParams("paramsType", PARAMS_TYPE);
        return provider;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public void setAwayTeamId(String awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public void setAwayTeamName(String awayTeamName) {
        this.awayTeamName = awayTeamName;
    }

    public void setAwayTeamLogo(String awayTeamLogo) {
        this.awayTeamLogo = awayTeamLogo;
    }

    public void setHomeTeamId(String homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public void setHomeTeamName(String homeTeamName) {
        this.homeTeamName = homeTeamName;
    }

    public void setHomeTeamLogo(String homeTeamLogo) {
        this.homeTeamLogo = homeTeamLogo;
    }

    public void setSportHomeFirst(boolean sportHomeFirst) {
        this.sportHomeFirst = sportHomeFirst;
    }

    public void setGameState(int gameState) {
        this.gameState = gameState;
    }

    @Override
    public String toString() {
        // Leaves out both team logos, then appends the base class's string after the closing
        // brace.
        return "NLCastGame{" +
                "game=" + game +
                ", awayTeamId='" + awayTeamId + '\'' +
                ", awayTeamName='" + awayTeamName + '\'' +
                ", homeTeamId='" + homeTeamId + '\'' +
                ", homeTeamName='" + homeTeamName + '\'' +
                ", sportHomeFirst=" + sportHomeFirst +
                ", gameState=" + gameState +
                "} " + super.toString();
    }
}
