/*
 * Exercises MediaPlayerManager's choice of decoder, its bitrate filtering and its error reporting.
 * Each decoder case goes through decoderFor, which releases the previous media, sets a fresh
 * strategy and opens the URL, so cases within one test do not carry state into each other.
 * strategy() builds a MediaStrategy with the preferred decoder and the min and max
 * hardware-decoder SDK fields set. The bitrate test is the only one that binds a surface, and it
 * waits for the playlist to load before asserting.
 */
package com.garlavo.media.control;

import android.os.Build;
import android.os.Looper;
import android.view.SurfaceView;

import com.garlavo.media.core.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules by which the player manager picks the decoder and the stream's bitrates.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerManagerTest {

    private MediaPlayerManager mManager;

    @Before
    public void setUp() {
        mManager = MediaPlayerManager.newVideoInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void choosesTheDecoderFromSourceStrategyAndConnection() {
        // A progressive .mp4 gets decoder 1 even with 2 preferred. An HLS playlist gets 2 under
        // the default strategy and 3 when 3 is preferred.
        assertEquals(1, decoderFor("http://localhost/clip.mp4", strategy(2, 0, Integer.MAX_VALUE)));
        assertEquals(2, decoderFor("http://localhost/a/master.m3u8", new MediaStrategy()));
        assertEquals(3, decoderFor("http://localhost/a/master.m3u8", strategy(3, 0, Integer.MAX_VALUE)));
        // The bounds are taken from the running SDK, so the result does not depend on which SDK
        // Robolectric runs. A range containing it gives 1 for preference 1, while a range ending
        // one below it falls back to 2.
        final int sdk = Build.VERSION.SDK_INT;
        assertEquals(1, decoderFor("http://localhost/a/master.m3u8", strategy(1, sdk, sdk)));
        assertEquals(2, decoderFor("http://localhost/a/master.m3u8", strategy(1, 16, sdk - 1)));

        final MediaConnection.AbstractMediaConnection connection = new MediaConnection.AbstractMediaConnection() {
            @Override
            public RemoteControl getRemoteControl(MediaControl player, MediaRequest request) {
                return null;
            }
        };
        // The connection is enabled only after it is set, so decoder 4 here relies on the flag
        // being read when media opens.
        mManager.setMediaConnection(connection);
        connection.setEnabled(true);
        assertEquals(4, decoderFor("http://localhost/a/master.m3u8", new MediaStrategy()));
    }

    @Test
    public void softwareDecoderKeepsBitratesUnderItsThreshold() {
        final MediaStrategy strategy = strategy(3, 0, Integer.MAX_VALUE);
        // The assertions below cap bitrates at 1000000 for this threshold of 1000, so the
        // threshold is taken in thousands.
        strategy.softwareBandwidthThreshold = 1000;
        mManager.setMediaStrategy(strategy);
        mManager.bindSurface(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        mManager.openMedia(new MediaRequest(LocalServer.start() + "/hls/7001/master.m3u8"));
        // Playlist loading does not finish on the main thread. Each of up to 1000 passes therefore
        // advances the main looper 20 ms and sleeps 10 ms of real time, until bitrates appear.
        for (int i = 0; i < 1000 && mManager.getBitrates() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            sleep();
        }
        assertEquals(3, mManager.getCurrentDecoder());
        // Exactly two variants of the 7001 playlist are expected at or under the threshold.
        assertEquals(2, mManager.getBitrates().size());
        for (DataType.IdBitrate bitrate : mManager.getBitrates()) {
            assertTrue(bitrate.bitrate <= 1000000);
        }
        assertTrue(mManager.getCurrentBitrate().bitrate <= 1000000);
    }

    @Test
    public void missingDataSourceIsReportedAsAnError() {
        final StringBuilder error = new StringBuilder();
        mManager.setOnErrorListener(new MediaControl.OnErrorListener() {
            @Override
            public void onError(CharSequence message) {
                error.append(message);
            }
        });
        // An empty request has no data source. The listener has its message as soon as openMedia
        // returns, with no looper idling, and getLastError stays null.
        mManager.openMedia(new MediaRequest());
        assertEquals("Data source cannot be null.", error.toString());
        assertEquals(null, mManager.getLastError());
    }

    private int decoderFor(String url, MediaStrategy strategy) {
        mManager.releaseMedia();
        mManager.setMediaStrategy(strategy);
        mManager.openMedia(new MediaRequest(url));
        return mManager.getCurrentDecoder();
    }

    private static MediaStrategy strategy(int preferred, int minSdk, int maxSdk) {
        final MediaStrategy strategy = new MediaStrategy();
        strategy.preferredDecoder = preferred;
        strategy.minHardwareDecoderSDK = minSdk;
        strategy.maxHardwareDecoderSDK = maxSdk;
        return strategy;
    }

    /**
     * Interruption becomes an AssertionError, so callers need no throws clause.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
