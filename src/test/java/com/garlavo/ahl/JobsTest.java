/*
 * Drives the app under Robolectric on a phone-sized portrait screen, one user task per test,
 * through AppDriver steps whose returned screen text the asserts search. Before each test, launch
 * sets the local server's clock to its start and opens MainActivity, dismissing the Got it notice
 * when it shows. The helpers read a TextView's text by id, sign in with a given password after
 * ending any earlier session, and fetch a server path as text. Time-based checks idle the main
 * looper, so delayed work runs without real waiting.
 */
package com.garlavo.ahl;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlavo.ahl.launch.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job of the app on a phone, run as a user does: from the launcher, against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class JobsTest {
    /**
     * Set anew by launch before each test; every step and screen read goes through it.
     */
    private AppDriver app;

    @Before
    public void launch() {
        // Called here only for its effect; the tests build URLs from the base address it returns.
        LocalServer.start();
        // each test starts at the server's start, when game 5037 (at Lakeshore) is still to come
        LocalServer.setTimeSinceStart(0);
        app = AppDriver.launch(".MainActivity", 20000);
        // Taps the notice only when the screen text shows it, so the test works whether or not it
        // appears.
        if (app.screen().contains("Got it")) {
            app.step("tap Got it");
        }
    }

    /**
     * The cast means an id naming a view of another type fails with ClassCastException.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * The settings item reads Sign out while a session exists, so that session is ended first and
     * the item then opens the sign-in form. The result joins the screen after tapping sign in with
     * the screen after a one-second wait, so callers can find a message shown in either.
     */
    private String signIn(String password) {
        app.step("menu menu_settings");
        if (text("pop_windows_settings_item_login_out_text").equals("Sign out")) {
            // the account service is a singleton that an earlier test in this JVM may have signed in
            app.step("tap pop_windows_settings_item_login_out");
            // Gives the sign-out time to finish before settings is reopened and read again.
            app.waitMs(1000);
            app.step("menu menu_settings");
        }
        app.step("tap pop_windows_settings_item_login_out");
        app.step("type account_login_edit_email fan@example.com");
        app.step("type account_login_edit_password " + password);
        return app.step("tap account_login_btn_sign") + app.step("wait 1000");
    }

    private static String get(String path) throws Exception {
        // Opens a new connection to the base address plus path; try-with-resources closes the
        // stream even when reading throws.
        try (InputStream in = new URL(LocalServer.start() + path).openStream()) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token; an empty body would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void launchOpensTheMainScreenWithItsTabsAndTheFeaturedPage() {
        String screen = app.screen();
        assertTrue(screen, screen.startsWith("== MainActivity"));
        assertTrue(screen, screen.contains("Featured") && screen.contains("Schedule") && screen.contains("Highlights"));
        // the poster of the live game and today's scoreboard
        assertTrue(screen, screen.contains("Watch live") && screen.contains("Scoreboard") && screen.contains("Riverton"));
    }

    @Test
    public void scheduleWalksTheWeeksBackAndForth() {
        app.step("tap Schedule");
        String week = text("comp_schedule_week");
        app.step("tap comp_schedule_pre_week_btn");
        String previous = text("comp_schedule_week");
        assertNotEquals(week, previous);
        // Week labels are compared as strings, so the earlier week's label must sort first.
        assertTrue(previous.compareTo(week) < 0);
        app.step("tap comp_schedule_next_week_btn");
        // One step forward must come back to the same label, not skip a week.
        assertEquals(week, text("comp_schedule_week"));
    }

    @Test
    public void highlightsShowTheChosenType() {
        app.step("tap Highlights");
        assertTrue(app.screen().contains("River Hawks top saves"));
        String shows = app.step("tap fragment_high_lights_type_btn_shows");
        assertTrue(shows, shows.contains("League Weekly"));
        // The shows list must replace the highlight items, not just add to them.
        assertFalse(shows, shows.contains("top saves"));
    }

    @Test
    public void theBackgroundCheckRefreshesTheScoresAndLogsOutASessionLostOnTheServer() throws Exception {
        String lakeshore = "  [item_schedule_program_home_team_name] Lakeshore\n";
        String screen = app.screen();
        // The status line comes right before the home team line in the dump, so this ties Upcoming
        // to the Lakeshore row and not to any other game.
        assertTrue(screen, screen.contains("] Upcoming\n" + lakeshore));
        // the game starts on the server; the check on the session poll interval finds it live
        LocalServer.setTimeSinceStart(TimeUnit.MINUTES.toMillis(3));
        // Idling 61 seconds of looper time runs the delayed tasks due in that span, and the wait
        // lets the refresh reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        app.waitMs(2000);
        screen = app.screen();
        assertTrue(screen, screen.contains("] Live\n" + lakeshore));

        assertTrue(signIn("hockey123").contains("You are signed in."));
        // the same user signs in on another device: the server ends this session
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.start() + "/secure/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form body is URL-encoded, hence %40 in place of the at sign.
            out.write("username=fan%40example.com&password=hockey123&deviceid=other".getBytes(StandardCharsets.UTF_8));
        }
        // Confirms the second login succeeded, so a failure below points at the app and not the
        // server.
        assertEquals(200, c.getResponseCode());
        // A second idle lets the next check find the lost session; the settings item then reads
        // Sign in.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        app.waitMs(2000);
        app.step("menu menu_settings");
        assertEquals("Sign in", text("pop_windows_settings_item_login_out_text"));
    }

    @Test
    public void aFavouriteTeamReloadsTheScoreboardForThatTeam() {
        app.step("menu menu_teams_list");
        String screen = app.step("tap Bayport");
        // After Bayport is picked, Pine Ridge must appear and Glendale must be gone.
        assertTrue(screen, screen.contains("Pine Ridge"));
        assertFalse(screen, screen.contains("Glendale"));
    }

    @Test
    public void aFreeGamePlaysAndAGameBehindTheChecksAsksForSignIn() {
        app.step("tap Live");
        app.waitMs(2000);
        // Live is a free game, so tapping its video opens the player.
        String player = app.step("tap video_view");
        assertTrue(player, player.startsWith("== NewPlayerActivity") && player.contains("Pause") && player.contains("Live"));
        app.step("back");
        // Without a session the DVR game opens AccountActivity instead of playing.
        assertTrue(app.step("tap Watch DVR").startsWith("== AccountActivity"));
    }

    @Test
    public void signedInWithoutAccessAGameGivesTheNeedAccessMessage() {
        signIn("hockey123");
        // Signed in but without access, the app stays on MainActivity and shows the message.
        String screen = app.step("tap Watch DVR");
        assertTrue(screen, screen.startsWith("== MainActivity") && screen.contains("You need access to watch this video."));
    }

    @Test
    public void signInTellsAWrongPasswordThenSignsIn() {
        String wrong = signIn("wrongpass");
        assertTrue(wrong, wrong.startsWith("== AccountActivity") && wrong.contains("Sign in failed: wrong email or password."));
        // Closes the failure dialog; the email stays filled, so only the password is typed again.
        app.step("tap OK");
        app.step("type account_login_edit_password hockey123");
        String done = app.step("tap account_login_btn_sign");
        assertTrue(done, done.startsWith("== MainActivity") && done.contains("You are signed in."));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndSendsIt() {
        app.step("menu menu_settings");
        app.step("tap pop_windows_settings_item_login_out");
        app.step("tap account_login_btn_forgot_password");
        // Empty, missing an at sign, and with no dot in the domain each fail with their own
        // message.
        assertTrue(app.step("tap account_forgot_password_btn_send").contains("(error: Please enter your email.)"));
        app.step("type account_forgot_password_edit_email not-an-address");
        assertTrue(app.step("tap account_forgot_password_btn_send").contains("(error: Please enter a valid email address.)"));
        // a domain with no dot
        app.step("type account_forgot_password_edit_email fan@example");
        assertTrue(app.step("tap account_forgot_password_btn_send").contains("(error: Please enter a valid email address.)"));
        app.step("type account_forgot_password_edit_email fan@example.com");
        app.step("tap account_forgot_password_btn_send");
        // app.screen() is only the failure message; the notice must be in the screen after the
        // wait.
        assertTrue(app.screen(), app.step("wait 1000").contains("Your password was sent to your email."));
    }

    @Test
    public void signOutEndsTheSession() {
        signIn("hockey123");
        app.step("menu menu_settings");
        assertEquals("Sign out", text("pop_windows_settings_item_login_out_text"));
        // The notice may show right after the tap or after the wait, so both screens are joined.
        assertTrue((app.step("tap pop_windows_settings_item_login_out") + app.step("wait 1000")).contains("You are signed out."));
        app.step("menu menu_settings");
        assertEquals("Sign in", text("pop_windows_settings_item_login_out_text"));
    }

    @Test
    public void settingsScoreSwitchHidesTheScores() {
        // A score of 6 shows before the switch is turned off.
        assertTrue(app.screen().contains("team_score] 6\n"));
        app.step("menu menu_settings");
        assertTrue(text("pop_windows_settings_item_version_text").contains("9.0311"));
        app.step("tap main_title_score_switch");
        // Back closes the settings popup, and the main screen must then no longer show the score.
        String screen = app.step("back");
        assertFalse(screen, screen.contains("team_score] 6\n"));
    }

    @Test
    public void faqOpensInAnInAppWebPage() {
        app.step("menu menu_settings");
        app.step("tap FAQ");
        assertTrue(app.screen().startsWith("== WebViewActivity"));
        WebView web = AppDriver.findType(app.current().getWindow().getDecorView(), WebView.class);
        // The shadow records the URL last loaded into the WebView, so the address is checked, not
        // page content.
        assertEquals(LocalServer.start() + "/pages/faq.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aGameCastToTheTvShowsOnThePlayerScreen() {
        app.step("menu media_route_menu_item");
        // Picks a cast route from the media route menu; Live then plays on that device and not in
        // the player.
        app.step("tap Living Room TV");
        String screen = app.step("tap Live");
        app.waitMs(1000);
        screen = app.screen();
        assertTrue(screen, screen.contains("Casting to Living Room TV") && screen.contains("River Hawks"));
    }

    @Test
    public void playingAGameSendsQosEventsToTheServer() throws Exception {
        // Counts the lines logged so far, so the check below needs new lines from this playback.
        int before = get("/qos/log").split("\n").length;
        app.step("tap Live");
        app.waitMs(3000);
        app.step("back");
        String log = get("/qos/log");
        // There must be more lines than before, and one must carry the START media action.
        assertTrue(log, log.split("\n").length > before && log.contains("_mediaAction=START"));
    }
}
