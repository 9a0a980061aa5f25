/*
 * Stand-in for the league's content, account and tracking services: one small HTTP server on
 * localhost:18080 that answers what the app asks (the encrypted app config, the account library
 * config, the dl / scoreboard / schedule / highlights / check-games / add-game feeds, images, skin
 * zips, HLS playlists, sign-in, publishpoint and a QoS sink), each answer computed from the request
 * and the files in stubs/server/data. No purchase is made here; no user holds a subscription or a
 * game allowance.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalServer implements HttpHandler {

    public static final int PORT = 18080;
    public static final String BASE = "http://localhost:" + PORT;
    static final int PAGE_SIZE = 4;
    static final int[] BITRATES = {400, 800, 1600};
    static final String HIGHLIGHTS_ID = "101", SHOWS_ID = "102";

    private static HttpServer sServer;
    /** The server's clock when it started, and how far its clock runs ahead of the system clock. */
    private static long sStarted;
    private static volatile long sClockAhead;

    private final File root;
    private final Data data;
    private final String configKey;
    /** session id (JSESSIONID) -> user name; token -> {user name, device id} */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
    private final List<String> qosLog = Collections.synchronizedList(new ArrayList<String>());

    LocalServer(File root) throws Exception {
        this.root = root;
        Map<String, String> asset = assetParams(new File(root, "src/main/assets/config_phone.xml"));
        configKey = asset.get("nmcDecryptKey");
        String tz = asset.get("timezone");
        data = new Data(new File(root, "stubs/server/data"), TimeZone.getTimeZone(tz == null ? "America/New_York" : tz), sStarted);
    }

    /** Starts the server once (later calls only return the base URL). */
    public static synchronized String start() {
        if (sServer != null) {
            return BASE;
        }
        try {
            sStarted = now();
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", new LocalServer(projectRoot()));
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "localserver");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            sServer = server;
        } catch (BindException e) {
            // Another class loader (a second test sandbox) already runs it in this process.
            if (!answers()) throw new IllegalStateException("port " + PORT + " is taken", e);
        } catch (Exception e) {
            throw new IllegalStateException("local server failed to start", e);
        }
        return BASE;
    }

    /** Sets the server's clock to {@code ms} after the server's start; it runs on from there (a test lets time pass so). */
    public static void setTimeSinceStart(long ms) {
        sClockAhead = sStarted + ms - System.currentTimeMillis();
    }

    private static long now() {
        return System.currentTimeMillis() + sClockAhead;
    }

    public static void main(String[] args) {
        System.out.println("local server at " + start());
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/config/lib.xml").openConnection();
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** The project directory: the system property localserver.root, else the first parent of the working directory holding stubs/server/data. */
    static File projectRoot() {
        String p = System.getProperty("localserver.root");
        if (p != null) return new File(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            if (new File(d, "stubs/server/data").isDirectory()) return d;
        }
        throw new IllegalStateException("stubs/server/data not found above " + new File("").getAbsolutePath());
    }

    private static Map<String, String> assetParams(File asset) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(asset).getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element e = (Element) params.item(i);
            m.put(e.getAttribute("key"), e.getAttribute("value"));
        }
        return m;
    }

    // ---------------------------------------------------------------- requests

    private static class Req {
        final HttpExchange ex;
        final String path, base;
        final Map<String, String> params = new HashMap<String, String>();
        String body = "";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "localhost:" + PORT : host);
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(body);
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) return null;
            for (String h : headers) {
                for (String c : h.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            String path = r.path;
            long now = now();
            Matcher m;
            if (path.equals("/config/app.xml")) {
                send(ex, 200, "text/plain", encrypt(appConfig(r.base)));
            } else if (path.equals("/config/lib.xml")) {
                send(ex, 200, "text/xml", "<config><locServer_Secure>" + r.base + "</locServer_Secure><locServer>" + r.base
                        + "</locServer><sessionPollInterval>60</sessionPollInterval></config>");
            } else if (path.equals("/feeds/dl.json")) {
                send(ex, 200, "application/json", Json.write(dl(now)));
            } else if (path.equals("/feeds/scoreboard.json")) {
                send(ex, 200, "application/json", Json.write(scoreboard(r.p("teamid"), now)));
            } else if (path.equals("/feeds/schedule.json")) {
                send(ex, 200, "application/json", Json.write(schedule(r.p("teamid"), r.p("date"), now)));
            } else if (path.equals("/feeds/highlights.json")) {
                send(ex, 200, "application/json", Json.write(highlights(r.p("pn"), r.p("showid"), r.p("teamid"), now)));
            } else if (path.equals("/feeds/checkgames.xml")) {
                send(ex, 200, "text/xml", checkGames(r, now));
            } else if (path.equals("/servlets/addgame")) {
                send(ex, 200, "text/xml", "<result><code>notordered</code><data><id>" + x(r.p("gameId"))
                        + "</id><sessionUser5GameLeft>0</sessionUser5GameLeft><sessionUser10GameLeft>0</sessionUser10GameLeft>"
                        + "<ordertotal>0</ordertotal><mediatype>game</mediatype></data></result>");
            } else if (path.equals("/servlets/publishpoint")) {
                publishPoint(r, now);
            } else if (path.startsWith("/secure/")) {
                account(r, path.substring("/secure/".length()), now);
            } else if (path.equals("/qos/log")) {
                StringBuilder sb = new StringBuilder();
                synchronized (qosLog) {
                    for (String line : qosLog) sb.append(line).append('\n');
                }
                send(ex, 200, "text/plain", sb.toString());
            } else if (path.equals("/qos") || path.startsWith("/qos/")) {
                String q = ex.getRequestURI().getRawQuery();
                qosLog.add(ex.getRequestMethod() + " " + path + (q == null ? "" : "?" + q) + " " + r.body.replace('\n', ' '));
                send(ex, 200, "text/plain", "ok");
            } else if ((m = Pattern.compile("/images/(logos|posters|programs)/([^/]+)").matcher(path)).matches()) {
                image(r, m.group(1), m.group(2));
            } else if ((m = Pattern.compile("/skins/([\\w-]+)\\.(zip|md5)").matcher(path)).matches()) {
                skin(r, m.group(1), m.group(2));
            } else if ((m = Pattern.compile("/hls/(\\w+)/(master|\\d+)\\.m3u8").matcher(path)).matches()) {
                hls(r, m.group(1), m.group(2), now);
            } else if (Pattern.matches("/hls/\\w+/\\d+/\\d+\\.ts", path)) {
                // Each segment is a single 188-byte transport stream packet with no audio or
                // video, unlike a real segment, which carries the media for its EXTINF duration.
                byte[] packet = new byte[188];
                packet[0] = 0x47;
                send(ex, 200, "video/mp2t", packet);
            } else if ((m = Pattern.compile("/pages/(faq|tos|privacy)\\.html").matcher(path)).matches()) {
                send(ex, 200, "text/html; charset=utf-8", readAll(new FileInputStream(new File(root, "stubs/server/data/pages/" + m.group(1) + ".html"))));
            } else {
                send(ex, 404, "text/html", "<html><body>HTTP Status 404 - " + x(path) + "</body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- config

    private String appConfig(String base) {
        String pages = base + "/pages/";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>"
                + "<logging>false</logging><useAirPlay>false</useAirPlay><gaa>UA-00000000-1</gaa>"
                + "<highlightsIds><vodId>" + SHOWS_ID + "</vodId><highlightsId>" + HIGHLIGHTS_ID + "</highlightsId></highlightsIds>"
                + "<appURL><locDLServer>" + base + "/feeds/dl.json</locDLServer><locSchedule>" + base + "/feeds/schedule.json</locSchedule>"
                + "<locScoreboard>" + base + "/feeds/scoreboard.json</locScoreboard><locHighlights>" + base + "/feeds/highlights.json</locHighlights>"
                + "<locImgServer>" + base + "/images/</locImgServer><locTeamLogoServer>" + base + "/images/logos/</locTeamLogoServer></appURL>"
                + "<geo><validCountries>US,CA</validCountries><validCountryMsg>This service is available in the United States and Canada only.</validCountryMsg></geo>"
                + "<pollInterval><schedule>60</schedule><config>3600</config><twitter>300</twitter><subcheck>300</subcheck><session>60</session></pollInterval>"
                + "<app><enable>true</enable><invalidTitle>Update required</invalidTitle>"
                + "<invalidMessage>This version of the app is no longer supported.</invalidMessage><invalidLink>" + pages + "faq.html</invalidLink>"
                + "<supportEmail>support@example.com</supportEmail></app>"
                + "<qos><enable>true</enable><server>" + base + "/qos</server><siteID>ahl-local</siteID><periodTime>30</periodTime><productID>ahl-android</productID></qos>"
                + "<externalURL><tos>" + pages + "tos.html</tos><privacy>" + pages + "privacy.html</privacy><faq>" + pages + "faq.html</faq>"
                + "<videoUnavailable>This video is not available right now.</videoUnavailable></externalURL>"
                + "<geoBlockCheckMsg>Streaming is not available in your region</geoBlockCheckMsg>"
                + "<dlFeedUrl>" + base + "/feeds/dl.json</dlFeedUrl>"
                + "<scoreboardFeedUrl>" + base + "/feeds/scoreboard.json?teamid=${teamid}</scoreboardFeedUrl>"
                // The app turns entities back into characters after decrypting, so values with '&' go in CDATA.
                + "<scheduleFeedUrl><![CDATA[" + base + "/feeds/schedule.json?teamid=${teamid}&date=${date}]]></scheduleFeedUrl>"
                + "<highLightsFeedUrl><![CDATA[" + base + "/feeds/highlights.json?pn=${pn}&showid=${showid}&teamid=${teamid}]]></highLightsFeedUrl>"
                + "<checkGamesStateUrl><![CDATA[" + base + "/feeds/checkgames.xml?lids=${lids}&pids=${pids}&oids=${oids}]]></checkGamesStateUrl>"
                + "<addGameUrl>" + base + "/servlets/addgame?gameId=${gameId}</addGameUrl>"
                + "<teamLogoUrl>" + base + "/images/logos/${teamId}.png</teamLogoUrl>"
                + "<dlImageUrl>" + base + "/images/posters/${image}</dlImageUrl>"
                + "<programImgUrl>" + base + "/images/programs/${imgName}.png</programImgUrl>"
                + "<libConfigFeedUrl>" + base + "/config/lib.xml</libConfigFeedUrl>"
                + "</config>";
    }

    /** base64(AES/ECB/PKCS#7(UTF-8 text)), the key being the UTF-8 bytes of nmcDecryptKey zero-padded or cut to 16 bytes, as AESUtils decrypts. */
    private String encrypt(String text) throws Exception {
        byte[] key = Arrays.copyOf(configKey.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- feeds

    private Map<String, Object> dl(long now) {
        List<Object> dl = new ArrayList<Object>();
        for (Data.Game g : data.games) {
            if (g.day == 0) dl.add(data.dlGame(g, dl.size() + 1, now));
        }
        for (Data.Program p : data.programs) {
            if (p.day >= -2) dl.add(data.dlProgram(p, dl.size() + 1, now));
        }
        List<Object> teams = new ArrayList<Object>();
        for (Data.Team t : data.teams.values()) teams.add(data.teamJson(t));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("currentTime", data.dateBean(now));
        m.put("dl", dl);
        m.put("teams", teams);
        return m;
    }

    private Map<String, Object> scoreboard(String teamId, long now) {
        List<Object> games = new ArrayList<Object>();
        for (Data.Game g : sorted(now)) {
            if (g.day == 0 && Data.plays(g, teamId)) games.add(data.gameJson(g, now));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("currentDate", data.date(now));
        m.put("schedule", games);
        return m;
    }

    /** The week (Monday to Sunday) holding the requested date, or today's week. */
    private Map<String, Object> schedule(String teamId, String date, long now) {
        Calendar week = data.day(now, 0);
        if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] ymd = date.split("-");
            week.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        week.add(Calendar.DAY_OF_MONTH, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        long from = week.getTimeInMillis();
        week.add(Calendar.DAY_OF_MONTH, -7);
        long previous = week.getTimeInMillis();
        week.add(Calendar.DAY_OF_MONTH, 13);
        long last = week.getTimeInMillis();
        week.add(Calendar.DAY_OF_MONTH, 1);
        long to = week.getTimeInMillis();
        List<Object> games = new ArrayList<Object>();
        for (Data.Game g : sorted(now)) {
            long start = data.startOf(g, now);
            if (start >= from && start < to && Data.plays(g, teamId)) games.add(data.gameJson(g, now));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("currentDate", data.date(now));
        m.put("startDate", data.date(from));
        m.put("endDate", data.date(last));
        m.put("previousDate", data.date(previous));
        m.put("nextDate", data.date(to));
        m.put("schedule", games);
        m.put("paging", paging(1, 1));
        return m;
    }

    private Map<String, Object> highlights(String pn, String showId, String teamId, long now) {
        List<Object> found = new ArrayList<Object>();
        for (Data.Program p : data.programs) {
            boolean show = showId.isEmpty() || (HIGHLIGHTS_ID.equals(showId) && p.highlight) || (SHOWS_ID.equals(showId) && !p.highlight);
            boolean team = teamId.isEmpty() || p.teamId.isEmpty() || p.teamId.equals(teamId);
            if (show && team) found.add(data.programJson(p, now));
        }
        int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = pn.matches("\\d+") ? Math.min(Math.max(1, Integer.parseInt(pn)), pages) : 1;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("paging", paging(page, pages));
        m.put("programs", found.subList(Math.min((page - 1) * PAGE_SIZE, found.size()), Math.min(page * PAGE_SIZE, found.size())));
        return m;
    }

    private static Map<String, Object> paging(int page, int pages) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("pageNumber", page);
        m.put("totalPages", pages);
        return m;
    }

    private List<Data.Game> sorted(final long now) {
        List<Data.Game> games = new ArrayList<Data.Game>(data.games);
        Collections.sort(games, new Comparator<Data.Game>() {
            @Override
            public int compare(Data.Game a, Data.Game b) {
                return Long.compare(data.startOf(a, now), data.startOf(b, now));
            }
        });
        return games;
    }

    /** refresh when a game the app lists as live (lids), upcoming (pids) or DVR (oids) has another state now. */
    private String checkGames(Req r, long now) {
        boolean refresh = false;
        String[][] lists = {{r.p("lids"), "" + Data.LIVE}, {r.p("pids"), "" + Data.UPCOMING}, {r.p("oids"), "" + Data.DVR}};
        for (String[] list : lists) {
            for (String id : list[0].split(",")) {
                Data.Game g = data.game(id.trim());
                if (g != null && data.state(g, now) != Integer.parseInt(list[1])) refresh = true;
            }
        }
        return "<result><code>" + (refresh ? "refresh" : "norefresh") + "</code><data><currentDate>" + data.date(now)
                + "</currentDate><isLoggedIn>" + (user(r) != null) + "</isLoggedIn></data></result>";
    }

    // ---------------------------------------------------------------- account

    private String user(Req r) {
        String session = r.cookie("JSESSIONID");
        return session == null ? null : sessions.get(session);
    }

    private void account(Req r, String op, long now) throws IOException {
        String code;
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (op.equals("login")) {
            String user;
            if (!r.p("token").isEmpty()) {
                String[] t = tokens.get(r.p("token"));
                user = t != null && t[1].equals(r.p("deviceid")) ? t[0] : null;
                code = user == null ? "loginfailed" : "loginsuccess";
            } else {
                String[] u = data.users.get(r.p("username").toLowerCase());
                user = u != null && u[1].equals(r.params.get("password")) ? u[0] : null;
                code = u == null ? "loginnotfound" : user == null ? "loginfailed" : "loginsuccess";
            }
            if (user != null) {
                // one session a user: a new login ends the user's session elsewhere
                sessions.values().removeIf(user::equals);
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, user);
                String token = r.p("token");
                if (token.isEmpty()) {
                    token = UUID.randomUUID().toString();
                    tokens.put(token, new String[]{user, r.p("deviceid")});
                }
                r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
                out.put("token", token);
                out.put("userName", user);
                out.put("givenName", data.users.get(user.toLowerCase())[2]);
                out.put("currentTime", data.localTime(now));
                out.put("currentDate", data.date(now));
                out.put("ppvGames", "");
                out.put("teamSub", "");
                out.put("mso", "");
                out.put("isLoggedIn", "true");
                out.put("isVIP", "false");
                out.put("premium", "false");
                out.put("live", "false");
                out.put("refresh", "false");
                out.put("teamPlayoffs", "false");
                out.put("sessionPPVMap", "{}");
                out.put("sessionUser5GameLeft", "0");
                out.put("sessionUser10GameLeft", "0");
            }
        } else if (op.equals("logout") || op.equals("unlink")) {
            String[] t = tokens.get(r.p("token"));
            if (t != null && t[1].equals(r.p("deviceid"))) tokens.remove(r.p("token"));
            if (op.equals("logout")) {
                String session = r.cookie("JSESSIONID");
                if (session != null) sessions.remove(session);
                r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=; Path=/; Max-Age=0");
            }
            code = op.equals("logout") ? "logout" : t != null ? "unlinked" : "notfound";
        } else if (op.equals("forgotpassword")) {
            code = data.users.containsKey(r.p("email").toLowerCase()) ? "passwordsent" : "loginnotfound";
        } else if (op.equals("sessionpoll")) {
            code = "sessionpoll";
            out.put("isLoggedIn", String.valueOf(user(r) != null));
        } else {
            send(r.ex, 404, "text/html", "<html><body>HTTP Status 404 - " + x(r.path) + "</body></html>");
            return;
        }
        StringBuilder sb = new StringBuilder("<result><code>").append(code).append("</code><data>");
        for (Map.Entry<String, String> e : out.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(x(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        send(r.ex, 200, "text/xml", sb.append("</data></result>").toString());
    }

    /** The stream URL of a known game or programme; 400 for an unknown id, 403 for content the user has no access to (nobody has). */
    private void publishPoint(Req r, long now) throws IOException {
        String id = r.p("id");
        boolean known, noAccess;
        if ("game".equals(r.p("type"))) {
            Data.Game g = data.game(id);
            known = g != null;
            noAccess = known && g.noAccess;
        } else {
            Data.Program p = data.program(id);
            known = p != null;
            noAccess = known && p.noAccess;
        }
        if (!known) {
            send(r.ex, 400, "text/xml", "<result><code>unknownid</code></result>");
        } else if (noAccess) {
            send(r.ex, 403, "text/xml", "<result><code>noaccess</code></result>");
        } else {
            send(r.ex, 200, "text/xml", "<result><path>" + r.base + "/hls/" + id + "/master.m3u8</path></result>");
        }
    }

    // ---------------------------------------------------------------- media

    /** master.m3u8 lists the bitrate variants; a live game's variants slide (no ENDLIST), the rest are whole recordings. */
    private void hls(Req r, String id, String variant, long now) throws IOException {
        Data.Game g = data.game(id);
        Data.Program p = data.program(id);
        if (g == null && p == null) {
            send(r.ex, 404, "text/plain", "no stream " + id);
            return;
        }
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (variant.equals("master")) {
            for (int kbps : BITRATES) {
                sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(kbps * 1000).append(",RESOLUTION=")
                        .append(kbps * 4 / 5).append('x').append(kbps * 9 / 20).append('\n').append(kbps).append(".m3u8\n");
            }
        } else if (g != null && data.state(g, now) <= Data.LIVE) {
            long seq = Math.max(0, (now - data.startOf(g, now)) / 6000);
            sb.append("#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
            for (long n = seq; n < seq + 5; n++) sb.append("#EXTINF:6.0,\n").append(variant).append('/').append(n).append(".ts\n");
        } else {
            int seconds = g != null ? 1800 : p.runtime;
            sb.append("#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int n = 0; n * 10 < seconds; n++) {
                sb.append("#EXTINF:").append(Math.min(10, seconds - n * 10)).append(".0,\n").append(variant).append('/').append(n).append(".ts\n");
            }
            sb.append("#EXT-X-ENDLIST\n");
        }
        send(r.ex, 200, "application/vnd.apple.mpegurl", sb.toString());
    }

    /** A solid placeholder: a team's logo in its colour, posters and programme images in a colour taken from the name. */
    private void image(Req r, String kind, String name) throws IOException {
        String id = name.replaceFirst("\\.[^.]*$", "");
        int colour;
        if (kind.equals("logos")) {
            Data.Team t = data.teams.get(id);
            if (t == null) {
                send(r.ex, 404, "text/plain", "no team " + id);
                return;
            }
            colour = t.colour;
        } else {
            colour = Color.of(id);
        }
        int w = kind.equals("logos") ? 64 : kind.equals("posters") ? 320 : 160;
        send(r.ex, 200, "image/png", png(w, kind.equals("logos") ? 64 : w * 9 / 16, colour));
    }

    private static class Color {
        /** A mid-dark colour (white text stays readable on it) from the name's hash. */
        static int of(String name) {
            int h = name.hashCode();
            return (0x30 + (h & 0x7f)) << 16 | (0x30 + ((h >> 8) & 0x7f)) << 8 | (0x30 + ((h >> 16) & 0x7f));
        }
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int i = 0; i < w; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels, new Deflater(9));
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(t);
        out.write(body);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** The zip of stubs/server/data/skins/<name>/ (entries sorted, fixed times, so its MD5 is stable), or the hex MD5 of the folder that the theme library checks once installed. */
    private void skin(Req r, String name, String ext) throws Exception {
        File dir = new File(root, "stubs/server/data/skins/" + name);
        if (!dir.isDirectory()) {
            send(r.ex, 404, "text/plain", "no skin " + name);
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        addToZip(out, dir, "");
        out.close();
        if (ext.equals("zip")) {
            send(r.ex, 200, "application/zip", zip.toByteArray());
        } else {
            // the theme library checks the installed folder: one MD5 over each file's relative path, a 0 byte and its bytes
            List<String> paths = new ArrayList<>();
            try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(dir.toPath())) {
                walk.filter(java.nio.file.Files::isRegularFile).forEach(f -> paths.add(dir.toPath().relativize(f).toString().replace(File.separatorChar, '/')));
            }
            Collections.sort(paths);
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (String p : paths) {
                md.update(p.getBytes(StandardCharsets.UTF_8));
                md.update((byte) 0);
                md.update(readAll(new FileInputStream(new File(dir, p))));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) hex.append(String.format("%02x", b));
            send(r.ex, 200, "text/plain", hex.toString());
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(out, f, prefix + f.getName() + "/");
            } else {
                ZipEntry e = new ZipEntry(prefix + f.getName());
                e.setTime(0L);
                out.putNextEntry(e);
                out.write(readAll(new FileInputStream(f)));
                out.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    static String x(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type.contains("charset") || type.startsWith("image") ? type : type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The few JSON shapes the feeds need: maps, lists, strings, numbers, booleans. */
    static class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object o) {
            if (o instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(sep);
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    sb.append(sep);
                    write(sb, e);
                    sep = ",";
                }
                sb.append(']');
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(o);
            }
        }
    }
}
