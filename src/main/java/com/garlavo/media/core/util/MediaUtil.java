package com.garlavo.media.core.util;

import java.util.Locale;

public class MediaUtil {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour up. A negative time (an offset behind
     * the live edge) gets a leading minus: -75000 gives "-1:15".
     */
    public static String stringForTime(int timeMs) {
        final String sign = timeMs < 0 ? "-" : "";
        final long totalSeconds = Math.abs((long) timeMs) / 1000;
        final long seconds = totalSeconds % 60;
        final long minutes = (totalSeconds / 60) % 60;
        final long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds);
    }
}
