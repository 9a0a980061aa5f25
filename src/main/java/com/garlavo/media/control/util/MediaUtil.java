package com.garlavo.media.control.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.garlavo.media.control.MultiCDNBytes;
import com.garlavo.media.core.util.M3u8Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the player manager and the media trackers.
 */
public class MediaUtil {

    private static final AudioManager.OnAudioFocusChangeListener AUDIO_FOCUS_LISTENER =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * E.g. "com.garlavo.ahl/1.0 (Linux; Android 15; Pixel) NeuPlayer".
     */
    public static String getNLUserAgent(Context context) {
        final String packageName = context.getPackageName();
        String version = "0";
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null && info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays "0"
        }
        return packageName + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ") NeuPlayer";
    }

    /**
     * Parses the engine's per-CDN byte counts, "name=bytes" entries separated by ';', ',' or '|',
     * e.g. "akamai=1024;level3=2048". Entries that do not parse are skipped. Null or empty input
     * gives null; any other input gives an array, possibly empty.
     */
    public static MultiCDNBytes[] parseMultiCDNBytes(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        final List<MultiCDNBytes> result = new ArrayList<>();
        for (String entry : data.split("[;,|]")) {
            final int separator = entry.lastIndexOf('=');
            if (separator > 0) {
                final String name = entry.substring(0, separator).trim();
                try {
                    final long bytes = Long.parseLong(entry.substring(separator + 1).trim());
                    if (name.length() != 0) {
                        result.add(new MultiCDNBytes(name, bytes));
                    }
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        }
        return result.toArray(new MultiCDNBytes[result.size()]);
    }

    /**
     * Takes the audio focus, so other apps pause their audio while media plays.
     */
    @SuppressWarnings("deprecation")
    public static void pauseAudio(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(AUDIO_FOCUS_LISTENER, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public static boolean isMP4DataSource(URI uri) {
        final String path = uri != null ? uri.getPath() : null;
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp4");
    }

    public static boolean isM3u8DataSource(URI uri) {
        return M3u8Helper.isM3u8DataSource(uri);
    }

    /**
     * Reads the stream as UTF-8 and closes it; null when it cannot be read.
     */
    public static String readDataFromStream(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
