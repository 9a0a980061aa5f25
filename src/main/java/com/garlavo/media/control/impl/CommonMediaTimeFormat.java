package com.garlavo.media.control.impl;

import android.content.Context;

import com.garlavo.media.control.VideoController;

import java.util.Locale;

/**
 * Positions as "M:SS" or "H:MM:SS"; an offset behind the live edge reads "-M:SS".
 */
public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat {

    public CommonMediaTimeFormat(Context context) {
    }

    /**
     * E.g. 65000 gives "1:05", 3725000 gives "1:02:05", and 30000 with dvr gives "-0:30".
     */
    @Override
    public CharSequence formatPosition(long milliseconds, boolean dvr) {
        final boolean negative = dvr || milliseconds < 0;
        final long totalSeconds = Math.abs(milliseconds) / 1000;
        final long seconds = totalSeconds % 60;
        final long minutes = (totalSeconds / 60) % 60;
        final long hours = totalSeconds / 3600;
        final String text = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
        return negative ? "-" + text : text;
    }
}
