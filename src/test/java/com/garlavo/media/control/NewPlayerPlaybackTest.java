/*
 * Plays local-server streams through NewPlayerActivity end to end. setUp starts the server and
 * marks the application launched and initialized. open then builds a programme video request,
 * starts the activity with it and fires surfaceCreated on the video surface's callbacks by hand.
 * Each test drives the APPVideoController with clicks and seeks: waitFor is used where progress
 * depends on the engine's own thread, idle where only main-looper time must pass. Id 7001 is a
 * playable stream, and 9999 leads to the error path.
 */
package com.garlavo.media.control;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.activity.NewPlayerActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.framework.application.BaseApplication;
import com.garlavo.media.control.impl.CommonBitrateSelector;
import com.garlavo.media.control.impl.CommonClosedCaptionSwitchSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays streams of the local server through NewPlayerActivity, its fragment and the common
 * controls, down to the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerPlaybackTest {

    private String mServer;
    private NewPlayerActivity mActivity;
    private APPVideoController mController;

    @Before
    public void setUp() {
        mServer = LocalServer.start();
        // What the splash screen does before any player screen can open.
        final BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        // Both calls run before each test, ahead of open building any activity.
        application.notifyApplicationLaunched();
        application.notifyInitialized();
    }

    @Test
    public void playsPausesSeeksAndCompletes() {
        open("7001");
        waitFor(new Condition() {
            public boolean met() {
                return mController.isPlaying();
            }
        });
        // The 7001 stream reports 95000 ms and plays as on demand, not live.
        assertEquals(95000, mController.getDuration());
        assertFalse(mController.isLive());

        // The same pause/resume view pauses here and resumes further down.
        mController.findViewById(R.id.m_pause_resume).performClick();
        idle(100);
        assertFalse(mController.isPlaying());

        mController.seekTo(90000);
        idle(100);
        // The position must land within 100 ms of the 90000 ms target.
        assertEquals(90000, mController.getCurrentPosition(), 100);

        // Resuming at 90 s leaves 5 s to play. When playback completes the activity finishes,
        // which is what waitFor watches for.
        mController.findViewById(R.id.m_pause_resume).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return mActivity.isFinishing();
            }
        });
        assertTrue(mController.isCompleted());
    }

    @Test
    public void choosesBitrateAndClosedCaptions() {
        open("7001");
        waitFor(new Condition() {
            public boolean met() {
                return mController.isPlaying();
            }
        });
        final List<com.garlavo.media.core.DataType.IdBitrate> bitrates = mController.getBitrates();
        final CommonBitrateSelector selector = (CommonBitrateSelector) mController.findViewById(R.id.m_bitrate_selector);
        // "Auto" first, then the bitrates from the lowest.
        assertEquals(bitrates.size() + 1, selector.getChildCount());
        assertEquals("Auto", ((TextView) selector.getChildAt(0)).getText().toString());

        // Child 1 is the lowest bitrate. After 2.5 s of looper time the switch is in effect, and
        // the session bandwidth holds it divided by 1000, so a bitrate of 800000 gives 800.
        selector.getChildAt(1).performClick();
        idle(2500);
        assertEquals(bitrates.get(0).id, mController.getCurrentBitrate().id);
        assertEquals(bitrates.get(0).bitrate / 1000, mController.getConfigurator().getSessionBandwidth());

        final CommonClosedCaptionSwitchSelector captions =
                (CommonClosedCaptionSwitchSelector) mController.findViewById(R.id.m_closed_caption);
        // Captions are reported first, so the click then turns them on; this is seen as session
        // value 1 and drawable level 1.
        captions.onClosedCaptionDetected(0);
        captions.performClick();
        assertEquals(1, mController.getConfigurator().getSessionClosedCaption());
        assertEquals(1, captions.getDrawable().getLevel());
    }

    @Test
    public void engineErrorShowsTheAppMessage() {
        // No playable stream exists for 9999. The app's PLAY_ERROR string is shown in place of any
        // engine text, the background panel is hidden, videoPreventTouch is made visible and
        // nothing plays.
        open("9999");
        final TextView message = (TextView) mController.findViewById(R.id.m_message_text);
        waitFor(new Condition() {
            public boolean met() {
                return message.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(mActivity.getString(R.string.PLAY_ERROR), message.getText().toString());
        assertEquals(View.GONE, mController.findViewById(R.id.m_background_panel).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.videoPreventTouch).getVisibility());
        assertFalse(mController.isPlaying());
    }

    private void open(String id) {
        // As VideoStreamTask hands it over for a programme.
        final PublishPoint publishPoint = new PublishPoint();
        publishPoint.setId(id);
        publishPoint.setType("video");
        final AHLVideoResuest request = new AHLVideoResuest();
        request.setType(PublishPointSupport.TYPE.PROGRAM);
        request.setProgramID(id);
        request.setPpt(publishPoint);
        // The URL points at the server's master playlist for the same id as the programme and
        // publish point.
        request.setVideoUrl(mServer + "/hls/" + id + "/master.m3u8");
        request.setFullscreen(true);
        final Intent intent = new Intent().putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        // setup() takes the activity through create, start and resume before the controller is
        // looked up.
        mActivity = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        idle(100);
        mController = (APPVideoController) mActivity.findViewById(R.id.sticky_video_controller);
        // The host shows the surface: Robolectric's SurfaceView never reports it created.
        final SurfaceView surface = findSurface((ViewGroup) mActivity.findViewById(R.id.video_view));
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The callbacks are copied to an array first, so a callback that changes the registrations
        // during surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Only direct children of the container are searched, and a missing surface fails the test at
     * once.
     */
    private static SurfaceView findSurface(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no surface");
    }

    private interface Condition {
        boolean met();
    }

    /**
     * The engine reads playlists on its own thread, so real time passes too.
     */
    private static void waitFor(Condition condition) {
        // Up to 1000 passes, each sleeping 10 ms and then running 50 ms of looper time; the final
        // assertTrue turns a timeout into a test failure.
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(50);
        }
        assertTrue(condition.met());
    }

    private static void idle(long milliseconds) {
        // Advances the main looper's clock and runs the tasks due in that span, without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(milliseconds, TimeUnit.MILLISECONDS);
    }
}
