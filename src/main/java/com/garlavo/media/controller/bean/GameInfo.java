package com.garlavo.media.controller.bean;

/**
 * The game a video request belongs to.
 */
@Deprecated
public interface GameInfo {

    String getId();

    String getGameDate();

    boolean isGame();

    String getHomeTeamName();

    String getAwayTeamName();
}
