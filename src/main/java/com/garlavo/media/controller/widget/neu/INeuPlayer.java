/*
 * Playback metrics that a QoS tracker reads from a player.
 */
package com.garlavo.media.controller.widget.neu;

public interface INeuPlayer {

    int getBitrate();

    int getPlayTime();

    int getDropFrame();

    long getBytesLoaded();

    int getStreamLength();

    @Deprecated int getBandwidth();
}
