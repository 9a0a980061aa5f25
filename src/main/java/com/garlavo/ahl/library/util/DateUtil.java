/*
 * Formats game dates as yyyy-MM-dd request strings and decides whether a game's watch button is
 * shown. A game's GMT date text is parsed with a lazily built shared formatter and compared with a
 * fixed limit date, which is parsed on first use and cached in milliseconds. Games before that
 * limit whose state is 2 or 3 get their button made invisible; all others get it made visible.
 * Both shared formatters come from the common DateUtil with the same time-zone id.
 */
package com.garlavo.ahl.library.util;

import android.view.View;

import com.garlavo.ahl.library.bean.game.Game;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String S_GAME_ENABLE_DATE_LIMIT_TIME_ZONE_GTM = "GTM";
    private static final String S_GAME_ENABLE_DATE_LIMIT_FORMAT = "yyyy-MM-dd";
    private static final String S_GAME_ENABLE_GAME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String S_GAME_ENABLE_DATE_LIMIT_STRING = "2013-10-01";
    /**
     * Built on first use and then reused; the request formatters below are created on each call
     * instead.
     */
    private static DateFormat sGameLimitFormatter;
    /**
     * Limit date in epoch milliseconds, filled by the first successful parse and null until then.
     */
    private static Long sTimeMillis;
    private static DateFormat sGameDateFormatter;

    /**
     * Keeps only the year-month-day part of text written in the full game timestamp pattern; null
     * input or text that fails to parse gives an empty string.
     */
    public static String parserDateForRequest(String date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat sdfSource = new SimpleDateFormat(S_GAME_ENABLE_GAME_DATE_FORMAT,
                                                          Locale.US);
        // Locale.US keeps digits and separators fixed whatever the device locale is.
        SimpleDateFormat sdfDest = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateTime = "";
        try {
            Date dt = sdfSource.parse(date);
            dateTime = sdfDest.format(dt);
        } catch (Exception e) {
            // ignore. return empty string.
        }

        return dateTime;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone, since this formatter sets
     * none.
     */
    public static String parserDateForRequest(long miles) {
        SimpleDateFormat sdfDest = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateTime = "";
        try {
            Date dt = new Date(miles);
            dateTime = sdfDest.format(dt);
        } catch (Exception e) {
            // ignore. return empty string.
        }

        return dateTime;
    }

    private static DateFormat getForamtterOct1Date() {
        if (sGameLimitFormatter == null) {
            sGameLimitFormatter = createDateFormat(S_GAME_ENABLE_DATE_LIMIT_FORMAT,
                                                   S_GAME_ENABLE_DATE_LIMIT_TIME_ZONE_GTM);
        }
        return sGameLimitFormatter;
    }

    private static DateFormat getForamtterGameDate() {
        if (sGameDateFormatter == null) {
            sGameDateFormatter = createDateFormat(S_GAME_ENABLE_GAME_DATE_FORMAT,
                                                  S_GAME_ENABLE_DATE_LIMIT_TIME_ZONE_GTM);
        }
        return sGameDateFormatter;
    }

    /**
     * Gives null when either argument is null; the callers here pass constants.
     */
    private static DateFormat createDateFormat(String formatter, String timeZone) {
        return formatter == null || timeZone == null ? null : com.garlavo.android.common.util.DateUtil.createDateFormater(
                formatter, timeZone);
    }

    /**
     * The parse is attempted only while no value is cached; after one success the cached
     * milliseconds are returned directly.
     */
    private static long getTimeMillisOct1Date() {
        if (sTimeMillis == null) {
            try {
                Date date = getForamtterOct1Date().parse(S_GAME_ENABLE_DATE_LIMIT_STRING);
                if (date != null) {
                    sTimeMillis = date.getTime();
                }
            } catch (Exception ex) {
                // ignore. date time stays null.
            }
        }
        return sTimeMillis.longValue();
    }

    /**
     * Gives 0 when the game, its date text or the parse is missing or fails; 0 lies before the
     * limit, so such a game is then judged only by its state.
     */
    private static long getTimeMillisGameDate(Game game) {
        long timeMillis = 0;
        String gameDateGTMStr = game == null ? null : game.getDateTimeGMT();
        if (gameDateGTMStr != null) {
            try {
                Date dateGame = getForamtterGameDate().parse(gameDateGTMStr);
                timeMillis = dateGame == null ? 0 : dateGame.getTime();
            } catch (Exception e) {
                // ignore. date is null.
            }
        }
        return timeMillis;
    }

    /**
     * Does nothing when either argument is null, leaving the view's visibility as it was.
     */
    public static void setWatchBtnVisible(View watchBtnLay, Game game) {
        if (game == null || watchBtnLay == null) {
            return;
        }
        if (isVodDvrBeforOctober1(game)) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            watchBtnLay.setVisibility(View.INVISIBLE);
        } else {
            watchBtnLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the Game overload, with the time in epoch milliseconds and the state passed in
     * directly.
     */
    public static void setWatchBtnVisible(View watchBtnLay, long miles, int gs) {
        if (watchBtnLay == null) {
            return;
        }
        if (isVodDvrBeforOctober1(miles, gs)) {
            watchBtnLay.setVisibility(View.INVISIBLE);
        } else {
            watchBtnLay.setVisibility(View.VISIBLE);
        }
    }

    // game state 3 or 2 before the limit date
    private static boolean isVodDvrBeforOctober1(long gameDateTimeMillis, int gameGS) {
        // Both conditions must hold: state 3 with a time before the limit hides the button, while
        // state 3 after it, or state 1 before it, shows it.
        return gameDateTimeMillis < getTimeMillisOct1Date() &&
               ((gameGS == 3) || (gameGS == 2));
    }

    /**
     * A null game counts as not before the limit.
     */
    public static boolean isVodDvrBeforOctober1(Game game) {
        return game == null ? false : isVodDvrBeforOctober1(getTimeMillisGameDate(game),
                                                           game.getGs());
    }

}
