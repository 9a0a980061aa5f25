package com.garlavo.ahl.library.interfaces;

/**
 * Describes a publish point by kind (game or program), gt type, id and league id.
 */
public interface PublishPointSupport {

    TYPE getPublishPointType();

    int getPublishPointGtType();

    String getPublishPointId();

    String getPublishPointLeagueId();

    public static enum TYPE {
        GAME,
        PROGRAM;
    }
}
