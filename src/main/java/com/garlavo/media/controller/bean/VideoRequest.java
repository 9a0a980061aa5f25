package com.garlavo.media.controller.bean;

/**
 * A video request as the QoS media information reads it.
 */
@Deprecated
public interface VideoRequest {

    boolean isFullscreen();

    String getVideoUrl();

    int getVideoType();

    GameInfo getGameInfo();

    String getVideoDescription();

    String getVideoDescriptionType();

    String getUserID();
}
