/*
 * Drives the tablet build end to end under Robolectric. The local server starts and the app
 * launches until the tablet main activity is in front. The test then taps through to a highlight
 * and checks that the screen's text shows playback.
 */
package com.garlavo.ahl;

import com.garlavo.ahl.launch.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;

/** The tablet's own screens (values-sw720dp: a 10" tablet), from the launcher against the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class TabletJobsTest {
    @Test
    public void theTabletScreenPlaysAHighlightInline() {
        LocalServer.start();
        AppDriver app = AppDriver.launch(".MainActivityTablet", 20000);
        String screen = app.screen();
        assertTrue(screen, screen.startsWith("== MainActivityTablet") && screen.contains("Scoreboard"));
        // The "Got it" prompt is dismissed only when its text is on screen, because a tap on a
        // view that isn't shown throws.
        if (screen.contains("Got it")) {
            app.step("tap Got it");
        }
        app.step("tap Highlights");
        app.step("tap River Hawks top saves");
        // Lets two seconds pass, both on the main looper and in real time, before the video view
        // is tapped.
        app.waitMs(2000);
        screen = app.step("tap video_view");
        // The tap must leave the tablet activity in front, with a "Pause" text and the "1:35" time
        // text both on screen.
        assertTrue(screen, screen.startsWith("== MainActivityTablet") && screen.contains("Pause") && screen.contains("1:35"));
    }
}
