package com.garlavo.ahl.library.bean.dl;

import java.io.Serializable;

/**
 * The feed's current time, sent as a date object; only its day of month is read.
 */
public class CurrentTime implements Serializable {

    private static final long serialVersionUID = 3169462310561935713L;

    private int date;

    public void setDate(int date) {
        this.date = date;
    }

    public int getDate() {
        return this.date;
    }
}
