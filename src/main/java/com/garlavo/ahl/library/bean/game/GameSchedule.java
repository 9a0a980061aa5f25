/*
 * Holds one schedule result: the Game entries, the current, start and end dates of its window, the
 * previous and next dates, and paging data. It exposes them through getters only, with no setters
 * or logic.
 */
package com.garlavo.ahl.library.bean.game;

import com.garlavo.ahl.library.bean.highlights.Paging;
import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;

public class GameSchedule implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 2805980527660173434L;

    private String currentDate;
    private String startDate;
    private String endDate;
    private String previousDate;
    private String nextDate;
    private Game[] schedule;
    private Paging paging;

    public String getPreviousDate() {
        return previousDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to its elements shows up in
     * this object.
     */
    public Game[] getSchedule() {
        return schedule;
    }

    public Paging getPaging() {
        return paging;
    }

    public String getCurrentDate() {
        return currentDate;
    }
}
