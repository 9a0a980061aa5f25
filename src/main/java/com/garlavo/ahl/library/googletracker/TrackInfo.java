package com.garlavo.ahl.library.googletracker;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds what getVideoInfo needs. Team names are used only when both are non-empty, otherwise
 * videoName is used. The constructor chosen decides whether the date is a Date or a feed string.
 */
public final class TrackInfo implements Serializable {

    /**
     * Fixed at 1. Change it if the serialized fields change in an incompatible way.
     */
    private static final long serialVersionUID = 1L;

    private String awayTeamName;
    private String homeTeamName;
    private String gameId;
    private String startDateStr;
    private String videoName;
    /**
     * No constructor sets both startDate and startDateStr. getVideoInfo tries the Date first and
     * falls back to the string.
     */
    private Date startDate;

    /**
     * @param gameId        game id
     * @param awayTeamName  away team name ( contains away team city ),
     *                      if this value is empty, videoName is used instead
     * @param homeTeamName  home team name ( contains home team city ),
     *                      if this value is empty, videoName is used instead
     * @param startDate     play start date
     */
    public TrackInfo(String gameId,
                     String awayTeamName,
                     String homeTeamName,
                     Date startDate) {
        super();
        this.gameId = gameId;
        this.awayTeamName = awayTeamName;
        this.homeTeamName = homeTeamName;
        this.startDate = startDate;

    }

    /**
     * @param gameId        game id
     * @param awayTeamName  away team name ( contains away team city ),
     *                      if this value is empty, videoName is used instead
     * @param homeTeamName  home team name ( contains home team city ),
     *                      if this value is empty, videoName is used instead
     * @param startDate     play start date
     */
    public TrackInfo(String gameId,
                     String awayTeamName,
                     String homeTeamName,
                     String startDate) {
        super();
        this.gameId = gameId;
        this.awayTeamName = awayTeamName;
        this.homeTeamName = homeTeamName;
        this.startDateStr = startDate;

    }

    /**
     * @param gameId        game id
     * @param videoName     video name ( contains city ),
     *                      if videoName is empty, this TrackInfo will be ignored
     * @param startDate     play start date
     */
    public TrackInfo(String gameId,
                     String videoName,
                     Date startDate) {
        super();
        this.gameId = gameId;
        this.videoName = videoName;
        this.startDate = startDate;
    }

    /**
     * @param gameId        game id
     * @param videoName     video name ( contains city ),
     *                      if videoName is empty, this TrackInfo will be ignored
     * @param startDate     play start date
     */
    public TrackInfo(String gameId,
                     String videoName,
                     String startDate) {
        super();
        this.gameId = gameId;
        this.videoName = videoName;
        this.startDateStr = startDate;
    }

    public String getGameId() {
        return gameId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public Date getStartDate() {
        return startDate;
    }
}
