package com.garlavo.android.tracking.core;

import java.util.Map;

/**
 * What the media collector reads from the player while it plays.
 */
public interface NLPlayerInfoProvider {

    long getCurrentPosition();

    /**
     * "fullscreen" or "normal".
     */
    String getWindowMode();

    /**
     * "1" when the bitrate was chosen by hand, "0" when automatic.
     */
    String getBitrateMode();

    /**
     * @return the current bitrate in kbps
     */
    int getCurrentBitrate();

    int getDropFrameCount();

    int getBandwidth();

    String getMultiCDNBytesString();

    Map<String, String> getCodecInfo();

    String getPlayerVersion();
}
