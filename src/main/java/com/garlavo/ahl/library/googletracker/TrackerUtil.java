/*
 * Static helpers that turn featured items, schedule games and highlight programs into analytics
 * page names and send each one at once as a PAGE event through NLTracking. They also build a video
 * description string from a TrackInfo. Feed dates are reformatted to dd/MM/yyyy in the time zone
 * read from ConfigManager, and config flags are read as booleans. The only shared state is the
 * test-mode flag, cached on the first call to isGoogleTrackTestMode.
 */
package com.garlavo.ahl.library.googletracker;

import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.GameDate;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TrackerUtil {

    /**
     * The fraction is a literal .000, so a feed value ending in .000 parses, while one ending in
     * .500 or with no fraction fails and makes getETDate(String) return null.
     */
    private static final String INPUT_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.'000'";
    private static final String OUTPUT_FORMAT_STRING = "dd/MM/yyyy";

    /**
     * Null until isGoogleTrackTestMode first reads config; after that it holds the cached result
     * and is never reset.
     */
    private static Boolean sIsTestMode;

    /**
     * Returns defaultValue when key is null or config has no value; otherwise Boolean.valueOf
     * decides, so only "true" in any case gives true, and "yes" gives false even when defaultValue
     * is true.
     */
    public static boolean getValue(String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        String tem = ConfigManager.getValue(key);
        try {
            if (tem != null) {
                defaultValue = Boolean.valueOf(tem);
            }
        } catch (Exception e) {
            // do nothing;
        }

        return defaultValue;
    }

    /**
     * Format video start date as dd/MM/yyyy in the configured time zone
     *
     * @param date start date
     * @return formatted date (dd/MM/yyyy), or null on failure
     */
    public static String getETDate(Date date) {
        String outputStr = null;
        try {
            String sTimeZone = ConfigManager.getValue("timezone");
            SimpleDateFormat sOutputFormat = new SimpleDateFormat(OUTPUT_FORMAT_STRING, Locale.US);
            // TimeZone falls back to GMT for an unknown id, so near midnight the day shown can
            // differ from the local day.
            sOutputFormat.setTimeZone(TimeZone.getTimeZone(sTimeZone));
            outputStr = sOutputFormat.format(date);
        } catch (Exception e) {
        }
        return outputStr;
    }

    /**
     * Format video start date as dd/MM/yyyy in the configured time zone (US/Eastern by default)
     *
     * @param dateStr feed date str
     * @return formatted date (dd/MM/yyyy), or null on failure
     */
    public static String getETDate(String dateStr) {
        String outputStr = null;
        try {
            // Formatters are built per call rather than shared, since SimpleDateFormat keeps
            // mutable state.
            SimpleDateFormat sInputFormatFromFeed = new SimpleDateFormat(INPUT_FORMAT_STRING, Locale.US);
            String sTimeZone = ConfigManager.getValue("timezone");
            if (sTimeZone == null) {
                sTimeZone = "US/Eastern";
            }
            sInputFormatFromFeed.setTimeZone(TimeZone.getTimeZone(sTimeZone));
            // Parsing and formatting use the same zone, so the day is kept as written in the feed;
            // a value at 23:30 stays on that day instead of shifting.
            Date date = sInputFormatFromFeed.parse(dateStr);
            SimpleDateFormat sOutputFormat = new SimpleDateFormat(OUTPUT_FORMAT_STRING, Locale.US);
            sOutputFormat.setTimeZone(TimeZone.getTimeZone(sTimeZone));
            outputStr = sOutputFormat.format(date);
        } catch (Exception e) {
        }
        return outputStr;
    }

    /**
     * Get information of live or on demand content
     * String will be like "gameId:awayTeamName@homeTeamName on date [gameId]" or "gameId:mediaContentName on date [gameId]"
     * <p/>
     * if any value is illegal, will return null
     *
     * @param trackInfo video play information, see {@link TrackInfo}
     * @return video information, or null
     */
    public static String getVideoInfo(TrackInfo trackInfo) {
        // Returns null rather than a partial string whenever the id or the name part is missing.
        if (trackInfo == null) {
            return null;
        }

        String information = "";

        String id = trackInfo.getGameId();
        // The id is needed twice, as the prefix and as the bracketed suffix.
        if (isValidString(id)) {
            information += id + ":";
        } else {
            return null;
        }

        String videoName = null;
        String awayTeam = trackInfo.getAwayTeamName();
        String homeTeam = trackInfo.getHomeTeamName();
        videoName = trackInfo.getVideoName();
        // Both team names are needed for the away@home form, otherwise the video name is used; for
        // id 7, away A and home B the text so far is "7:A@B".
        if (isValidString(awayTeam) && isValidString(homeTeam)) {
            information += awayTeam + "@" + homeTeam;
        } else if (isValidString(videoName)) {
            information += videoName;
        } else {
            return null;
        }

        // The Date field wins and the string is tried only when the Date formats to nothing. If a
        // set Date formats to null and no string exists, the date part is left out; with neither
        // field set there is no " on " part.
        Date timeDTem = trackInfo.getStartDate();
        String timeTem = trackInfo.getStartDateStr();
        String time = null;
        if (timeDTem != null) {
            time = getETDate(timeDTem);
            if (isValidString(time)) {
                information += " on " + time;
            } else if (isValidString(timeTem)) {
                time = getETDate(timeTem);
                if (isValidString(time)) {
                    information += " on " + time;
                } else {
                    return null;
                }
            }
        } else if (isValidString(timeTem)) {
            time = getETDate(timeTem);
            if (isValidString(time)) {
                information += " on " + time;
            } else {
                return null;
            }
        }

        // Completes e.g. "7:A@B on dd/MM/yyyy [7]".
        if (isValidString(id)) {
            information += " [" + id + "]";
        } else {
            return null;
        }

        return information;
    }

    public static boolean isValidString(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Boolean.valueOf does not throw, so a present value gives true only for "true" in any case,
     * and a missing one gives false; later config changes are not seen.
     */
    public static boolean isGoogleTrackTestMode() {
        if(sIsTestMode != null){
            return sIsTestMode;
        }

        String isTestModeStr = ConfigManager.getValue("ga_isTestMode");
        if (isTestModeStr != null) {
            try {
                sIsTestMode = Boolean.valueOf(isTestModeStr);
            } catch (Exception e) {
                sIsTestMode = false;
            }
        } else {
            sIsTestMode = false;
        }
        return sIsTestMode;
    }

    /**
     * dl must be non-null, since its getters run before getDate checks it. A blank game id falls
     * back to the program id. The name puts home before away, as "/featured/H@A on Y-M-D [id]"; if
     * either team is blank, dl's name replaces both.
     */
    public static void trackFeatured(Dl dl) {
        String id = dl.getGame_id();
        if (StringUtil.isBlankSpace(id)) {
            id = dl.getProgram_id();
        }

        String away = dl.getAway_team();
        String home = dl.getHome_team();
        String date = getDate(dl);
        String des = dl.getName();
        String pageName = null;
        if (StringUtil.isBlankSpace(away) || StringUtil.isBlankSpace(home)) {
            pageName = "/featured/" + des + " on " + date + " [" + id + "]";
        } else {
            pageName = "/featured/" + home + "@" + away + " on " + date + " [" + id + "]";
        }

        // Each track method sends this same shape: a PAGE event whose screenName is the built page
        // name.
        NLTrackingBasicParams pram = new NLTrackingBasicParams();
        pram.put("_trackType", "PAGE");
        pram.put("screenName", pageName);
        NLTracking.getInstance().track(pram);
    }

    /**
     * Joins year, month and day with dashes exactly as GameDate returns them; a missing Dl or date
     * gives "", which leaves " on  [" in the page name.
     */
    private static String getDate(Dl dl) {
        if (dl == null) {
            return "";
        }
        GameDate gameDate = dl.getGame_date();
        if (gameDate == null) {
            return "";
        }
        return gameDate.getYear() + "-" + gameDate.getMonth() + "-" + gameDate.getDay();
    }

    /**
     * Builds "/schedule/H at A on date [id]". If either team is blank, pageName stays null and the
     * PAGE event is still sent with a null screenName.
     */
    public static void trackSchedule(Game game) {
        String pageName = null;
        String id = game.getId();
        String away = game.getAwayTeam();
        String home = game.getHomeTeam();
        String date = getDate(game);
        if (StringUtil.isBlankSpace(away) || StringUtil.isBlankSpace(home)) {
        } else {
            pageName = "/schedule/" + home + " at " + away + " on " + date + " [" + id + "]";
        }

        NLTrackingBasicParams pram = new NLTrackingBasicParams();
        pram.put("_trackType", "PAGE");
        pram.put("screenName", pageName);
        NLTracking.getInstance().track(pram);
    }

    /**
     * Keeps the text before the first T, so "yyyy-MM-ddTHH:mm" becomes "yyyy-MM-dd"; with no T the
     * split has one element and null is returned, which shows as "null" in the page name.
     */
    private static String getDate(Game game) {
        if (game == null || game.getDate() == null) {
            return "";
        }
        String datestr = game.getDate();
        String[] dateArr = datestr.split("T");
        String date = null;
        if (dateArr != null && dateArr.length >= 2) {
            date = dateArr[0];
        }
        return date;
    }

    /**
     * Slashes in the release date become dashes ("dd/MM/yyyy" to "dd-MM-yyyy"); a null release
     * date makes replace throw NullPointerException.
     */
    public static void trackHighLights(Program program) {
        String id = program.getId();
        String date = program.getReleaseDate().replace('/', '-');
        String des = program.getName();
        String pageName = "/highlights/" + des + " on " + date + " [" + id + "]";

        NLTrackingBasicParams pram = new NLTrackingBasicParams();
        pram.put("_trackType", "PAGE");
        pram.put("screenName", pageName);
        NLTracking.getInstance().track(pram);
    }
}
