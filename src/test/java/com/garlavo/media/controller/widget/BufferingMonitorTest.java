/*
 * Checks BufferingMonitor's stall detection. check feeds a position, then advances the main looper
 * 500 ms. The listener records each callback as "start" or as "end" plus its first parameter. The
 * monitor and listener are built in the instance initializer, so each test gets a fresh pair.
 */
package com.garlavo.media.controller.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stall detection the old player's buffering indicator and QoS buffering events rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BufferingMonitorTest {

    private final List<String> mEvents = new ArrayList<String>();

    private final BufferingMonitor mMonitor = new BufferingMonitor(false);

    {
        mMonitor.setOnBufferingStateListener(new BufferingMonitor.BufferingState() {
            @Override
            public void onBuffering(int state, long... params) {
                // Any state other than 1 is logged with params[0], the stalled time in ms. In the
                // first test 500 is fed four times, giving 4 × 500 = 2000; in the second, 0 is fed
                // three times before the pause, giving 1500.
                mEvents.add(state == 1 ? "start" : "end " + params[0]);
            }
        });
    }

    /** Feeds the position, then lets 500 ms pass, as the controller's refresh does. */
    private void check(int position) {
        mMonitor.checkBuffering(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aPositionStuckForASecondIsAStallThatEndsWhenItMoves() {
        check(0);
        check(500);
        check(500);
        check(500);
        // After 500 is repeated for a second, only the start event has fired.
        assertEquals(1, mEvents.size());
        check(500);
        check(1000);
        assertEquals("[start, end 2000]", mEvents.toString());
    }

    @Test
    public void aPauseEndsAStallAndIsNoStallItself() {
        check(0);
        check(0);
        check(0);
        mMonitor.onVideoPause();
        // Feeding the same 0 after the pause adds no new event.
        check(0);
        check(0);
        check(0);
        assertEquals("[start, end 1500]", mEvents.toString());
    }
}
