/*
 * Describes a publish point for stream lookup: its id, game or program type, type code, playoff
 * and access flags, and both team ids; it is serializable.
 */
package com.garlavo.ahl.library.player;

import java.io.Serializable;

public interface PublishPointSupport extends Serializable {

    public static final String S_GAME_TYPE_PLAYOFF = "3";

    public enum TYPE {
        GAME, PROGRAM
    }

    public String getPublishPointId();

    public String getPublishPointGtType();

    public TYPE getPublishPointType();

    public boolean isPlayOff();

    public boolean isNoAccess();

    public String getGameAwayTeamId();

    public String getGameHomeTeamId();
}
