package com.garlavo.ahl.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README): starts the local server, then the app from its launcher under Robolectric, and
 * carries out the user's steps. System properties: device=phone|tablet, steps="step; step; ..." or
 * stepsFile=FILE (one step a line), out=folder for the PNGs.
 */
public class Launcher {
    public static void main(String[] args) {
        Class<?> session = "tablet".equals(System.getProperty("device")) ? TabletSession.class : PhoneSession.class;
        Result result = JUnitCore.runClasses(session);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
