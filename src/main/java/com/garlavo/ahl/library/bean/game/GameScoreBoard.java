/*
 * Holds a scoreboard's games with its current date; getGames returns the array stored in the field
 * named schedule.
 */
package com.garlavo.ahl.library.bean.game;

import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;

public class GameScoreBoard implements CommonParser.IJSONObject , Serializable {

    private static final long serialVersionUID = -5658721296937222622L;

    private Game[] schedule;
    private String currentDate;

    public Game[] getGames() {
        return schedule;
    }

    public String getCurrentDate() {
        return currentDate;
    }
}
