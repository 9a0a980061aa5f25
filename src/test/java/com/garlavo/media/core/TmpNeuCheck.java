package com.garlavo.media.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import java.util.*;
import localserver.LocalServer;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpNeuCheck {
    final List<String> ev = new ArrayList<>();
    @Test
    public void run() throws Exception {
        for (String id : new String[]{"5019"}) {
        String url = LocalServer.start() + "/hls/" + id + "/master.m3u8";
        final NeuPlayer p = new NeuPlayer(DataType.PlayerType.GarlaVoAuto);
        p.setOnPreparedListener(pl -> ev.add("prepared dur=" + pl.getDuration() + " live=" + pl.isLive() + " br=" + pl.getBitrates().size()));
        p.setOnBitrateChangedListener((pl, i) -> ev.add("bitrate " + i));
        p.setOnBufferTimeListener(new NeuPlayer.OnBufferTimeListener() {
            public void onBufferStart(NeuPlayer pl) { ev.add("bufstart"); }
            public void onBufferFinish(NeuPlayer pl, long ms) { ev.add("buffinish " + ms); }
        });
        p.setOnSeekCompletedListener(pl -> ev.add("seekdone " + pl.getCurrentPosition()));
        p.setOnCompletionListener(pl -> ev.add("completed " + pl.getCurrentPosition()));
        p.setOnVideoSizeChangedListener((pl, w, h) -> ev.add("size " + w + "x" + h));
        p.setOnErrorListener(new NeuPlayer.OnErrorListener() {
            public void onError(NeuPlayer pl, int w, int e, String m) { ev.add("error " + m); }
            public boolean onWarning(NeuPlayer pl, String m) { return false; }
            public boolean onDownloadError(NeuPlayer pl, DataType.DownloadError e) { return false; }
        });
        p.setDataSource(url, null);
        p.prepareAsync();
        for (int i = 0; i < 50 && ev.isEmpty(); i++) { Thread.sleep(50); shadowOf(getMainLooper()).idle(); }
        p.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        ev.add("pos " + p.getCurrentPosition());
        p.switchBitrate(0);
        p.seekTo(80000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        ev.add("pos " + p.getCurrentPosition() + " dur " + p.getDuration() + " info " + p.getPlayerInfo().toString().replace('\n', ' '));
        System.out.println(id + ": " + ev);
        ev.clear();
        }
    }
}
