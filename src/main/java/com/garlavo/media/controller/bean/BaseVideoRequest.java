/*
 * Carries a video request as plain fields, each with a getter and setter pair and no checks, so
 * any field stays null or false until it is set. BaseVideoInformation reads the URL and the live
 * flag from it to build media information, typing live requests 2 and all others 1.
 */
package com.garlavo.media.controller.bean;

import java.io.Serializable;

/**
 * What a player screen is asked to play: the stream URL, how to show it, and the game or program
 * it belongs to. Serializable so it can travel in an Intent.
 */
public class BaseVideoRequest implements Serializable {

    /**
     * Fixed serial version for the Serializable form; changing it makes requests serialized under
     * the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2630379436839413651L;

    private String mVideoUrl;
    private boolean mFullscreen;
    /**
     * Read through isVideoLive and written through setVideoIsLive.
     */
    private boolean mVideoIsLive;
    private String mVideoDescription;
    /**
     * The date and ids are kept as the strings given; nothing in this class parses them.
     */
    private String mGameDate;
    private String mGameID;
    private String mProgramID;
    private String mProgramType;
    private String mAwayTeamName;
    private String mHomeTeamName;

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Stored as given; BaseVideoInformation passes it straight to MediaInformation, so a null URL
     * reaches the media information unchanged.
     */
    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public boolean isVideoLive() {
        return mVideoIsLive;
    }

    public void setVideoIsLive(boolean videoIsLive) {
        mVideoIsLive = videoIsLive;
    }

    public String getVideoDescription() {
        return mVideoDescription;
    }

    public void setVideoDescription(String videoDescription) {
        mVideoDescription = videoDescription;
    }

    public String getGameDate() {
        return mGameDate;
    }

    public void setGameDate(String gameDate) {
        mGameDate = gameDate;
    }

    public String getGameID() {
        return mGameID;
    }

    public void setGameID(String gameID) {
        mGameID = gameID;
    }

    public String getProgramID() {
        return mProgramID;
    }

    public void setProgramID(String programID) {
        mProgramID = programID;
    }

    public String getProgramType() {
        return mProgramType;
    }

    public void setProgramType(String programType) {
        mProgramType = programType;
    }

    public String getAwayTeamName() {
        return mAwayTeamName;
    }

    public void setAwayTeamName(String awayTeamName) {
        mAwayTeamName = awayTeamName;
    }

    public String getHomeTeamName() {
        return mHomeTeamName;
    }

    public void setHomeTeamName(String homeTeamName) {
        mHomeTeamName = homeTeamName;
    }
}
