/*
 * Builds feed URLs from configured templates by filling team, page, date and show placeholders,
 * and answers two lookups: whether a response is geo-blocked and which loaded game a Dl entry
 * points to. The team id for every URL comes from TeamUtil for the given context. Each URL goes
 * through ClearUriUtil before it is returned.
 */
package com.garlavo.ahl.library.util;

import android.content.Context;

import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.android.common.connection.util.ClearUriUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

public class FeedUtil {

    public static String getHighLightsFeedUrl(Context context, int pageNum, int showId) {

        // Each pair names a placeholder and its value; the page number is turned into text and the
        // show id goes through conver.
        String feed = ConfigManager.getValue("highLightsFeedUrl", null, new String[] {
                                                     "pn",
                                                     String.valueOf(pageNum) },
                                             new String[] { "showid", conver(showId) },
                                             new String[]{"teamid",TeamUtil.getCurrentTeamId(context)});
        String newFeed = ClearUriUtil.clearUri(feed, true);
        return newFeed;

    }

    /**
     * Maps a show type to a configured id: 0 gives an empty string, 1 the highlightsId value, 2
     * the vodId value, and any other number also an empty string.
     */
    private static String conver(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = "";
                break;
            case 1:
                result = ConfigManager.getValue("highlightsId");
                break;
            case 2:
                result = ConfigManager.getValue("vodId");
                break;
            default:

                break;
        }
        return result;
    }

    public static String getScheduleFeedUrl(Context context, String date) {
        String feedStr = ConfigManager.getValue("scheduleFeedUrl", null,
                                                new String[] {
                                                        "teamid",
                                                        TeamUtil.getCurrentTeamId(context) },
                                                new String[] { "date", date });
        return ClearUriUtil.clearUri(feedStr);
    }

    public static String getScoreBoardFeedUrl(Context context) {
        String feedStr = ConfigManager.getValue("scoreboardFeedUrl", null,
                                                new String[][] { { "teamid",
                                                                   TeamUtil
                                                                           .getCurrentTeamId(context) } });
        return ClearUriUtil.clearUri(feedStr);
    }

    /**
     * True when the response contains the configured geoBlockCheckMsg text; a null response is
     * never treated as geo-blocked.
     */
    public static boolean isGEO(String responce) {
        return responce != null &&
               responce.contains(ConfigManager.getValue("geoBlockCheckMsg"));
    }

    /**
     * Returns the first game in the current CustomData whose id equals the entry's game id. It
     * returns null when the entry is null, its game id is blank, no game array is loaded, or no id
     * matches.
     */
    public static Game getDlGame(Dl dl) {
        CustomData customData = CustomData.getCurrentInstance();
        if (dl == null || StringUtil.isBlankSpace(dl.getGame_id()) ||
            customData == null || customData.getGames() == null ||
            customData.getGames().length <= 0) {
            return null;
        }
        Game[] arrayOfGame = customData.getGames();
        for (Game game : arrayOfGame) {
            if (dl.getGame_id().equals(game.getId())) {
                return game;
            }
        }
        return null;
    }
}
