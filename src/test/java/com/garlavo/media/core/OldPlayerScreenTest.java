package com.garlavo.media.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.launch.AppDriver;
import com.garlavo.ahl.library.activity.PlayerActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.media.core.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import localserver.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older player screen, started with a video request, reads the stream's variants from
 * the server and plays it through the platform player (Robolectric's MediaPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public class OldPlayerScreenTest {

    private PlayerActivity mActivity;
    private VideoView mVideoView;

    @Before
    public void startPlayer() throws Exception {
        final String url = LocalServer.start() + "/hls/7001/master.m3u8";
        // The app loads its config at launch; a player screen needs it.
        AppDriver.launch("MainActivity", 30000);
        // The platform player decodes nothing here: every source plays 95 s, prepared after 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(95000, 200);
            }
        });
        AHLVideoResuest request = new AHLVideoResuest();
        request.setVideoUrl(url);
        request.setProgramID("7001");
        request.setVideoDescription("7001:River Hawks top saves");
        request.setFullscreen(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        mActivity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        mVideoView = (VideoView) mActivity.findViewById(R.id.videoView);
        // The variants are read off the main thread before the player prepares.
        for (int i = 0; i < 100 && !mVideoView.isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void playsTheRequestedStreamAndItsChosenBitrate() {
        assertTrue(mVideoView.isPlaying());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.mbr_bitrate).getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(mVideoView.getCurrentPosition() >= 9000);
        assertEquals("1:35", ((TextView) mActivity.findViewById(R.id.duration_time)).getText().toString());

        // 1 Mbps: the 800 kbps variant is the best that fits; it reopens where the stream was.
        mVideoView.setBandwidth(1000000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mVideoView.isPlaying());
        assertEquals(800000, mVideoView.getMediaStatus().streamBitrate);
        assertTrue(mVideoView.getCurrentPosition() >= 10000);

        mActivity.findViewById(R.id.pause_resume).performClick();
        final int paused = mVideoView.getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, mVideoView.getCurrentPosition());
    }
}
