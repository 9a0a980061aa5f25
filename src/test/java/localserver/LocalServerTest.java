/*
 * Checks the local server's feeds and account endpoints by parsing its answers with the app's own
 * parsers and beans. setUp starts the server and loads config_phone.xml into ConfigManager, which
 * provides configFeedUrl. get fetches a path and parses the answer into the bean it is given; post
 * sends its strings as name/value form pairs. The check-games test relies on server-side session
 * state, so its login, check and logout calls must stay in that order.
 */
package localserver;

import com.garlavo.ahl.library.bean.CheckGamesResult;
import com.garlavo.ahl.library.bean.access.GameAccess;
import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.game.GameScoreBoard;
import com.garlavo.ahl.library.bean.game.GameSchedule;
import com.garlavo.ahl.library.bean.highlights.HighLights;
import com.garlavo.ahl.library.component.AdvanceConfigParser;
import com.garlavo.android.account.common.parser.ServerResponseParser;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.ContainerConfigParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The local server answers the app's requests with what the app's own parsers and beans read.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalServerTest {

    /**
     * Base URL returned by LocalServer.start, put in front of every path.
     */
    private String base;

    @Before
    public void setUp() {
        base = LocalServer.start();
        ConfigManager.load(new ContainerConfigParser(RuntimeEnvironment.getApplication()), "config_phone.xml", true);
    }

    private <T extends CommonParser.IParsableObject> T get(String path, T bean) throws Exception {
        // Returns the bean parsed from the response, typed as the bean passed in.
        return CommonParser.parseFromString(HttpDataService.getRemoteData(base + path, false), bean);
    }

    private String post(String path, String... pairs) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Strings are read two at a time, so ("a","1","b","2") gives a=1 and b=2; an odd count
        // would index past the end.
        for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return HttpDataService.getRemoteData(base + path, params);
    }

    @Test
    public void appConfigDecryptsWithTheAssetKeyIntoAppConfig() throws Exception {
        // The server writes its own base into the decrypted config, so the QoS server and schedule
        // feed point back at it, with the ${teamid} and ${date} placeholders left for the app to
        // fill.
        AppConfig config = AdvanceConfigParser.parse(ConfigManager.getValue("configFeedUrl"), "device-1", new AppConfig());

        assertEquals("true", config.params.get("isValid"));
        assertNotNull(config.params.get("geoBlockCheckMsg"));
        assertEquals(base + "/qos", config.params.get("qosServer"));
        assertEquals(base + "/feeds/schedule.json?teamid=${teamid}&date=${date}", config.params.get("scheduleFeedUrl"));
    }

    @Test
    public void scheduleGivesTheTeamsWeekAndWalksToTheNeighbouringWeeks() throws Exception {
        // An empty date asks for the current week. It must start on a Monday, with nextDate seven
        // days later: a Monday the 3rd gives the 10th.
        GameSchedule week = get("/feeds/schedule.json?teamid=1&date=", new GameSchedule());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar start = Calendar.getInstance();
        start.setTime(f.parse(week.getStartDate()));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        start.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(f.format(start.getTime()), week.getNextDate());
        boolean live = false;
        for (Game g : week.getSchedule()) {
            assertTrue("1".equals(g.getHomeId()) || "1".equals(g.getAwayId()));
            // At least one of the team's games must be live and accessible.
            live |= g.isLive() && !g.isNoAccess();
        }
        assertTrue(live);

        // The previous week's nextDate leads back to this week's start, and its first game is
        // already a final VOD.
        GameSchedule previous = get("/feeds/schedule.json?teamid=1&date=" + week.getPreviousDate(), new GameSchedule());
        assertEquals(week.getStartDate(), previous.getNextDate());
        assertEquals(Game.GAME_IS_FINAL_VOD, previous.getSchedule()[0].getGs());
    }

    @Test
    public void highlightsArePagedAndFilteredByShowAndTeam() throws Exception {
        // Page 3 is the last of three and holds four programmes.
        HighLights last = get("/feeds/highlights.json?pn=3&showid=&teamid=", new HighLights());
        assertEquals(3, last.getPaging().getPageNumber());
        assertEquals(3, last.getPaging().getTotalPages());
        assertEquals(4, last.getPrograms().length);

        // Show 101 and team 1 together fit on one page, with 7001 before 7008.
        HighLights team = get("/feeds/highlights.json?pn=1&showid=101&teamid=1", new HighLights());
        assertEquals(1, team.getPaging().getTotalPages());
        assertEquals("7001", team.getPrograms()[0].getId());
        assertEquals("7008", team.getPrograms()[1].getId());
    }

    @Test
    public void featuredAndScoreboardCarryTeamsAndTodaysGames() throws Exception {
        Sports sports = get("/feeds/dl.json", new Sports());
        assertEquals(6, sports.getTeams().length);
        assertEquals("5019", sports.getDl()[0].getGame_id());
        assertNotNull(sports.getCurrentTime());

        GameScoreBoard board = get("/feeds/scoreboard.json?teamid=3", new GameScoreBoard());
        assertEquals(1, board.getGames().length);
        assertEquals("3", board.getGames()[0].getAwayId());
    }

    @Test
    public void checkGamesAsksForRefreshWhenAGameChangedStateAndTracksTheSession() throws Exception {
        // The first id list asks for a refresh; the second matches the server's states, so no
        // refresh is asked and no one is logged in yet.
        assertTrue(get("/feeds/checkgames.xml?lids=5021&pids=&oids=", new CheckGamesResult()).isRefresh());
        CheckGamesResult same = get("/feeds/checkgames.xml?lids=5019&pids=5021&oids=5020", new CheckGamesResult());
        assertFalse(same.isRefresh());
        assertFalse(same.isLoggedIn());

        // A login with credentials returns a token, and from then on check-games reports a
        // logged-in session. The token logs in again only from device d1; after logout, even d1
        // fails.
        String token = ServerResponseParser.parser(post("/secure/login", "username", "fan@example.com",
                "password", "hockey123", "devicetype", "android", "deviceid", "d1", "nosublink", "true")).getDataMap().get("token");
        assertTrue(get("/feeds/checkgames.xml?lids=&pids=&oids=", new CheckGamesResult()).isLoggedIn());
        assertEquals("loginsuccess", ServerResponseParser.parser(post("/secure/login", "token", token, "deviceid", "d1")).getCode());
        assertEquals("loginfailed", ServerResponseParser.parser(post("/secure/login", "token", token, "deviceid", "d2")).getCode());

        assertEquals("logout", ServerResponseParser.parser(post("/secure/logout", "token", token, "deviceid", "d1")).getCode());
        assertFalse(get("/feeds/checkgames.xml?lids=&pids=&oids=", new CheckGamesResult()).isLoggedIn());
        assertEquals("loginfailed", ServerResponseParser.parser(post("/secure/login", "token", token, "deviceid", "d1")).getCode());
    }

    @Test
    public void accountErrorsForgotPasswordAndAddGameGrantNothing() throws Exception {
        // A wrong password gives loginfailed, while an unknown user gives loginnotfound;
        // forgot-password sends only for a known address.
        assertEquals("loginfailed", ServerResponseParser.parser(post("/secure/login", "username", "fan@example.com",
                "password", "wrong", "deviceid", "d1")).getCode());
        assertEquals("loginnotfound", ServerResponseParser.parser(post("/secure/login", "username", "nobody@example.com",
                "password", "hockey123", "deviceid", "d1")).getCode());
        assertEquals("passwordsent", ServerResponseParser.parser(HttpDataService.getRemoteData(base + "/secure/forgotpassword?email=fan%40example.com", false)).getCode());
        assertEquals("loginnotfound", ServerResponseParser.parser(HttpDataService.getRemoteData(base + "/secure/forgotpassword?email=x%40example.com", false)).getCode());

        // Adding game 5020 grants nothing: the answer is notordered with zero games left.
        GameAccess access = get("/servlets/addgame?gameId=5020", new GameAccess());
        assertEquals("notordered", access.getCode());
        assertEquals(0, access.getData().getSessionUser10GameLeft());
    }

    @Test
    public void publishPointGivesTheStreamOfAFreeIdAndRefusesOthers() throws Exception {
        // A free id answers with the path of its master playlist on this server. The unknown id
        // 9999 gets 400, and 5020 asked as dvr gets 403.
        String answer = HttpDataService.getRemoteData(base + "/servlets/publishpoint?id=5019&type=game&nt=1&gt=live", false);
        assertTrue(answer.contains("<path>" + base + "/hls/5019/master.m3u8</path>"));
        assertEquals(400, status("/servlets/publishpoint?id=9999&type=game&nt=1"));
        assertEquals(403, status("/servlets/publishpoint?id=5020&type=game&nt=1&gt=dvr"));

        // The 5019 variant has no ENDLIST tag, so it is a live playlist; 7001's has one, so it is
        // complete.
        assertFalse(HttpDataService.getRemoteData(base + "/hls/5019/800.m3u8", false).contains("#EXT-X-ENDLIST"));
        assertTrue(HttpDataService.getRemoteData(base + "/hls/7001/400.m3u8", false).contains("#EXT-X-ENDLIST"));
    }

    private int status(String path) throws Exception {
        // getResponseCode gives the status even for 4xx answers, where reading the body would
        // throw.
        return ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
    }
}
