/*
 * Stand-in for the league's content database behind the local server (LocalServer): teams, games,
 * programmes and users read from stubs/server/data. Game days are stored as offsets from today, so
 * the season always lies around the current date; "now+/-N" starts count from the server's start, and
 * game states follow from the clock.
 */
package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Data {

    static final int UPCOMING = 0, LIVE = 1, DVR = 2, ARCHIVE = 3;
    static final long MINUTE = 60000L;
    /** A game streams live for this long after its start, then stays DVR for DVR_WINDOW. */
    static final long GAME_LENGTH = 150 * MINUTE, DVR_WINDOW = 6 * 60 * MINUTE;

    static class Team {
        String id, shortName, name, city;
        int colour;
    }

    static class Game {
        String id, start, homeId, awayId, homeScore, awayScore, gameType;
        int day;
        boolean noAccess;
    }

    static class Program {
        String id, teamId, name;
        boolean highlight, noAccess;
        int day, runtime;
    }

    final Map<String, Team> teams = new LinkedHashMap<String, Team>();
    final List<Game> games = new ArrayList<Game>();
    final List<Program> programs = new ArrayList<Program>();
    final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    final TimeZone zone;
    /** When the server started: the "now+/-N" games start N minutes from it, so they change state while it runs. */
    final long started;

    Data(File dir, TimeZone zone, long started) throws IOException {
        this.zone = zone;
        this.started = started;
        for (String[] r : rows(new File(dir, "teams.txt"))) {
            Team t = new Team();
            t.id = r[0]; t.shortName = r[1]; t.name = r[2]; t.city = r[3];
            t.colour = Integer.parseInt(r[4], 16);
            teams.put(t.id, t);
        }
        for (String[] r : rows(new File(dir, "games.txt"))) {
            Game g = new Game();
            g.id = r[0]; g.day = Integer.parseInt(r[1]); g.start = r[2]; g.homeId = r[3]; g.awayId = r[4];
            g.homeScore = r[5]; g.awayScore = r[6]; g.noAccess = Boolean.parseBoolean(r[7]); g.gameType = r[8];
            games.add(g);
        }
        for (String[] r : rows(new File(dir, "programs.txt"))) {
            Program p = new Program();
            p.id = r[0]; p.highlight = "H".equals(r[1]); p.teamId = r[2]; p.day = Integer.parseInt(r[3]);
            p.name = r[4]; p.runtime = Integer.parseInt(r[5]); p.noAccess = Boolean.parseBoolean(r[6]);
            programs.add(p);
        }
        for (String[] r : rows(new File(dir, "users.txt"))) {
            users.put(r[0].toLowerCase(Locale.US), r);
        }
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } finally {
            in.close();
        }
        return rows;
    }

    /** Midnight (league time) of today plus the given number of days. */
    Calendar day(long now, int offset) {
        Calendar c = Calendar.getInstance(zone, Locale.US);
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    long startOf(Game g, long now) {
        if (g.start.startsWith("now")) {
            return started / MINUTE * MINUTE + Integer.parseInt(g.start.substring(3).replace("+", "")) * MINUTE;
        }
        String[] hm = g.start.split(":");
        Calendar c = day(now, g.day);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        return c.getTimeInMillis();
    }

    int state(Game g, long now) {
        long start = startOf(g, now);
        if (now < start) return UPCOMING;
        if (now < start + GAME_LENGTH) return LIVE;
        return now < start + GAME_LENGTH + DVR_WINDOW ? DVR : ARCHIVE;
    }

    long releaseOf(Program p, long now) {
        return day(now, p.day).getTimeInMillis() + 22 * 60 * MINUTE;
    }

    Game game(String id) {
        for (Game g : games) if (g.id.equals(id)) return g;
        return null;
    }

    Program program(String id) {
        for (Program p : programs) if (p.id.equals(id)) return p;
        return null;
    }

    static boolean plays(Game g, String teamId) {
        return teamId == null || teamId.isEmpty() || teamId.equals(g.homeId) || teamId.equals(g.awayId);
    }

    String format(long time, String pattern, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(tz);
        return f.format(new Date(time));
    }

    String localTime(long time) {
        return format(time, "yyyy-MM-dd'T'HH:mm:ss.SSS", zone);
    }

    String date(long time) {
        return format(time, "yyyy-MM-dd", zone);
    }

    /** A date the way a java.util.Date bean reads (the dl feed's currentTime and game_date). */
    Map<String, Object> dateBean(long time) {
        // Each field is read in the league zone, whereas java.util.Date's getters use the JVM's
        // default zone, so this equals a Date read where the default zone is the league's.
        // timezoneOffset keeps Date's sign: a zone at UTC-5 gives -(-18000000)/60000 = 300.
        Calendar c = Calendar.getInstance(zone, Locale.US);
        c.setTimeInMillis(time);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("date", c.get(Calendar.DAY_OF_MONTH));
        m.put("day", c.get(Calendar.DAY_OF_WEEK) - 1);
        m.put("hours", c.get(Calendar.HOUR_OF_DAY));
        m.put("minutes", c.get(Calendar.MINUTE));
        m.put("month", c.get(Calendar.MONTH));
        m.put("seconds", c.get(Calendar.SECOND));
        m.put("time", time);
        m.put("timezoneOffset", -zone.getOffset(time) / 60000);
        m.put("year", c.get(Calendar.YEAR) - 1900);
        return m;
    }

    Map<String, Object> teamJson(Team t) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", t.id);
        m.put("MODELNAME", "team");
        m.put("name", t.name);
        m.put("league_id", "1");
        m.put("short_name", t.shortName);
        m.put("feed_id", t.shortName.toLowerCase(Locale.US));
        m.put("city", t.city);
        return m;
    }

    /** One schedule / scoreboard game; scores only once it has started. */
    Map<String, Object> gameJson(Game g, long now) {
        long start = startOf(g, now);
        int gs = state(g, now);
        Team home = teams.get(g.homeId), away = teams.get(g.awayId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.id);
        m.put("date", localTime(start));
        m.put("dateTimeGMT", format(start, "yyyy-MM-dd'T'HH:mm:ss.SSS", TimeZone.getTimeZone("GMT")));
        m.put("logo", "");
        m.put("home_id", home.id);
        m.put("home_team", home.name);
        m.put("home_score", gs == UPCOMING ? "" : g.homeScore);
        m.put("home_team_name", home.name);
        m.put("home_team_city", home.city);
        m.put("away_id", away.id);
        m.put("away_team", away.name);
        m.put("away_score", gs == UPCOMING ? "" : g.awayScore);
        m.put("away_team_name", away.name);
        m.put("away_team_city", away.city);
        m.put("programId", g.id);
        m.put("isGame", true);
        m.put("noAccess", g.noAccess);
        m.put("season", "2026");
        m.put("league", "1");
        m.put("gs", gs);
        m.put("sport", "hockey");
        m.put("type", g.gameType);
        return m;
    }

    Map<String, Object> programJson(Program p, long now) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("name", p.name);
        // The app splits the image name at "_" and puts the device type between the two parts.
        m.put("image", "p" + p.id + "_1");
        m.put("runtime", String.format(Locale.US, "%d:%02d", p.runtime / 60, p.runtime % 60));
        m.put("releaseDate", localTime(releaseOf(p, now)));
        m.put("noAccess", p.noAccess);
        return m;
    }

    /** A featured poster for a game of today. */
    Map<String, Object> dlGame(Game g, int rank, long now) {
        Team home = teams.get(g.homeId), away = teams.get(g.awayId);
        int gs = state(g, now);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", 0);
        m.put("rank", rank);
        m.put("lead_id", rank);
        m.put("game_id", g.id);
        m.put("program_id", g.id);
        m.put("name", away.name + " at " + home.name);
        m.put("description", away.city + " at " + home.city);
        m.put("home_id", home.id);
        m.put("home_team", home.name);
        m.put("away_id", away.id);
        m.put("away_team", away.name);
        m.put("home_score", gs == UPCOMING ? "" : g.homeScore);
        m.put("away_score", gs == UPCOMING ? "" : g.awayScore);
        if (gs >= DVR) m.put("result", "final");
        m.put("live_event_flag", gs == LIVE ? "1" : "0");
        m.put("game_date", dateBean(startOf(g, now)));
        m.put("image", "game" + g.id + ".jpg");
        m.put("league_id", "1");
        m.put("sport_id", "hockey");
        m.put("MODELNAME", "dl");
        m.put("hidden", "false");
        m.put("seoname", "game-" + g.id);
        m.put("game_type", g.gameType);
        m.put("noAccess", g.noAccess);
        m.put("season", "2026");
        return m;
    }

    /** A featured poster for a programme. */
    Map<String, Object> dlProgram(Program p, int rank, long now) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", 1);
        m.put("rank", rank);
        m.put("lead_id", rank);
        m.put("program_id", p.id);
        m.put("program_name", p.name);
        m.put("name", p.name);
        m.put("description", p.name);
        m.put("program_desc", p.name);
        m.put("result", "final");
        m.put("game_date", dateBean(releaseOf(p, now)));
        m.put("image", "show" + p.id + ".jpg");
        m.put("league_id", "1");
        m.put("MODELNAME", "dl");
        m.put("hidden", "false");
        m.put("seoname", "show-" + p.id);
        m.put("noAccess", p.noAccess);
        m.put("season", "2026");
        return m;
    }
}
