package com.garlavo.ahl.library.bean.dl;

import java.io.Serializable;

/**
 * A game's start, sent as a date object: day of month, day of week, month, year and the epoch
 * time in milliseconds.
 */
public class GameDate implements Serializable {

    private static final long serialVersionUID = -2254630734532958109L;

    private int date;
    private int day;
    private int month;
    private int year;
    private long time;

    public void setDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return this.date;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDay() {
        return this.day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return this.month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return this.year;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }
}
