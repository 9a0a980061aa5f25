/*
 * Runs one scripted session. The local server starts, and the app launches until the home activity
 * is in front. Steps are then gathered from an optional file and from the semicolon-separated
 * steps property, and each is handed to the driver. The screen is printed after launch and after
 * every step. A subclass changes only home() to pick which activity is waited for.
 */
package com.garlavo.ahl.launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One run of the app on a phone screen, driven by the steps the Launcher was given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PhoneSession {
    @Test
    public void run() throws Exception {
        System.out.println("server: " + localserver.LocalServer.start());
        AppDriver driver = AppDriver.launch(home(), 20000);
        System.out.println(driver.screen());
        String out = System.getProperty("out", "target/screens");
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("stepsFile", "");
        if (!file.isEmpty()) {
            steps.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        // File steps come before property steps. An unset property splits to one empty string,
        // which the next line removes along with blank and "#" lines.
        steps.addAll(Arrays.asList(System.getProperty("steps", "").split(";")));
        steps.removeIf(s -> s.trim().isEmpty() || s.trim().startsWith("#"));
        if (steps.isEmpty()) {
            // With no steps given, the run takes a single screenshot.
            steps.add("shot main.png");
        }
        for (String step : steps) {
            String s = step.trim();
            // A relative shot path is placed under the out folder, so "shot main.png" becomes
            // target/screens/main.png by default. Absolute paths are kept as given.
            if (s.startsWith("shot ") && !new File(s.substring(5).trim()).isAbsolute()) {
                s = "shot " + new File(out, s.substring(5).trim()).getPath();
            }
            System.out.println("> " + s);
            System.out.println(driver.step(s));
        }
    }

    protected String home() {
        return ".MainActivity";
    }
}
