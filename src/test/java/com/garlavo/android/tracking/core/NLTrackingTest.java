/*
 * Drives the tracking core end to end under Robolectric against the local server. The first test
 * adds a QoS tracker aimed at the server's /qos path and a GA tracker to NLTracking, then sends a
 * page view and a short media session. It then polls the GA tracker's recorded hits and the
 * server's QoS log until the expected entries appear or about ten seconds pass. The second test
 * calls the parameter check directly, to pin which combinations of fields and params count as a
 * sendable hit. Both waits sleep in real time because delivery does not finish on the test thread.
 */
package com.garlavo.android.tracking.core;

import android.app.Application;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaProgramParams;
import com.garlavo.android.tracking.core.tracker.NLCollectorCenter;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;
import com.garlavo.android.tracking.ga.NLGATracker;
import com.garlavo.android.tracking.qos.NLQoSTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NLTrackingTest {

    /**
     * The app's page view reaches GA through ga.js; a media session reaches GA and, through qos.js,
     * the QoS sink of the server.
     */
    @Test
    public void pageViewAndMediaEventGoThroughTheJsModulesAndOut() throws Exception {
        // The returned base URL serves twice: the QoS tracker posts under it, and the test reads
        // the QoS log back from it.
        String server = LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        NLTracking tracking = NLTracking.getInstance(); // made by AHLApplication.onCreate
        // The site id set here is what the final assertion finds as siteID=site in the logged QoS
        // post.
        tracking.addTracker(new NLQoSTracker.Builder(app).setServerUrl(server + "/qos")
                .setAppHBInterval(60000).setSiteId("site").setProductId("product").build());
        NLGATracker ga = new NLGATracker.Builder(app).setGaa("UA-TEST").build();
        tracking.addTracker(ga);

        // A PAGE track type with a screenName is the kind of param set the second test shows
        // passing the check; the screen name comes back as the &cd field of the GA screenview hit.
        NLTrackingBasicParams page = new NLTrackingBasicParams();
        page.put("_trackType", "PAGE");
        page.put("screenName", "/schedule");
        tracking.track(page);

        // nanoTime makes the media name unique, so the QoS log line matched below belongs to this
        // run even if the server log already holds earlier posts.
        String name = "TrackingTest" + System.nanoTime();
        NLTrackingMediaParams media = new NLTrackingMediaProgramParams().setId("42").setName(name);
        NLCollectorCenter center = tracking.createMediaTracker();
        // The session runs start, prepared, end in that order, and the Player below answers every
        // position, bitrate and bandwidth query with fixed values.
        center.trackSessionStart(media, new Player());
        center.trackPrepared(800, "1", 120000);
        center.trackSessionEnd();

        // Each hit type gets up to 100 polls of 100 ms, about ten seconds, to show up.
        Map<String, String> screenView = waitForHit(ga, "screenview");
        assertEquals("/schedule", screenView.get("&cd"));
        Map<String, String> mediaEvent = waitForHit(ga, "event");
        assertEquals("Video", mediaEvent.get("&ec"));
        assertEquals(name, mediaEvent.get("&el"));

        // On each of up to 100 passes, 100 ms apart, the whole log is fetched again and scanned,
        // and the last matching START line is kept.
        String started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(100);
            try (InputStream in = new URL(server + "/qos/log").openStream()) {
                Scanner lines = new Scanner(in, "UTF-8");
                while (lines.hasNextLine()) {
                    String line = lines.nextLine();
                    if (line.contains("_name=" + name) && line.contains("_mediaAction=START")) {
                        started = line;
                    }
                }
            }
        }
        assertNotNull("no QoS post of the media start", started);
        // The line itself is the failure message, so a failed check shows exactly what was posted.
        assertTrue(started, started.contains("siteID=site") && started.contains("_viewID="));
    }

    /**
     * A hit is sent only with fields from the JS module and params that say what it is.
     */
    @Test
    public void hitsNeedJsFieldsAndATrackTypeOrAViewId() {
        // fields plays the part of what the JS module returned; event identifies itself by track
        // type, media by view id.
        Map<String, String> fields = Collections.singletonMap("screenName", "/faq");
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("_trackType", "PAGE");
        Map<String, Object> media = new HashMap<String, Object>();
        media.put("_viewID", "v1");

        // Either identifier passes when fields are present; the third check fails with no
        // identifier and the fourth fails with no JS fields, even though its params are fine.
        assertTrue(NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid("E", "M", fields, event));
        assertTrue(NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid("E", "M", fields, media));
        assertFalse(NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid("E", "M", fields, new HashMap<String, Object>()));
        assertFalse(NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid("E", "M", Collections.<String, String>emptyMap(), event));
    }

    /**
     * Every recorded hit is scanned on each pass and the first with a matching &t wins; fail
     * throws, so the trailing return is never reached.
     */
    private static Map<String, String> waitForHit(NLGATracker ga, String type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Map<String, String>> hits = ga.getGoogleTracker().getHits();
            for (Map<String, String> hit : hits) {
                if (type.equals(hit.get("&t"))) {
                    return hit;
                }
            }
            Thread.sleep(100);
        }
        fail("no " + type + " hit");
        return null;
    }

    /**
     * Fixed answers for every player query; the CDN byte string and codec info are null, so the
     * session is tracked without them.
     */
    private static class Player implements NLPlayerInfoProvider {
        @Override public long getCurrentPosition() { return 5000; }
        @Override public String getWindowMode() { return "normal"; }
        @Override public String getBitrateMode() { return "0"; }
        @Override public int getCurrentBitrate() { return 1200; }
        @Override public int getDropFrameCount() { return 0; }
        @Override public int getBandwidth() { return 3000; }
        @Override public String getMultiCDNBytesString() { return null; }
        @Override public Map<String, String> getCodecInfo() { return null; }
        @Override public String getPlayerVersion() { return "test"; }
    }
}
