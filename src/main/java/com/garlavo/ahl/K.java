/*
 * Groups enum constants that implement ExtraKey so they can serve as keys. AHLAccountService, for
 * example, turns BROADCAST.ACTION_ACCOUNT_STATE_CHANGED into an intent action through Extras.key.
 */
package com.garlavo.ahl;

import com.garlavo.android.common.application.extra.ExtraKey;

/**
 * Constants for all modules.
 */

public final class K {

    /**
     * Enums the features of ahl application.
     */
    public enum FRETURED implements ExtraKey {
        SPORTS,
        DL
    }

    /**
     * For program.
     */
    public enum PROGRAM implements ExtraKey {
        PROGRAM
    }

    /**
     * For login.
     */
    public enum LOGIN implements ExtraKey {
        ISLOGIN,
        ISKICKOUT
    }

    public enum SPORT implements ExtraKey {
        GAME,
        LIVEDESCRIPTION
    }

    /**
     * For Broadcast.
     */
    public enum BROADCAST implements ExtraKey {
        /**
         * Broadcast action keys; AHLAccountService sends ACTION_ACCOUNT_STATE_CHANGED whenever the
         * account state changes.
         */
        ACTION_CURRENT_TEAM_CHANGED,
        ACTION_SCORE_CHANGED,
        ACTION_SCOREBOARD_REFRESH,
        ACTION_ACCOUNT_STATE_CHANGED,
        ACTION_ACCOUNT_SESSION_TIME_OUT,
        ACTION_REFRESH,
        ACTION_REFRESH_FEATURE,
        ACTION_REFRESH_SCHEDULE,
    }

    /**
     * For Video.
     */
    public enum VIDEO implements ExtraKey {
        VIDEO_REQUEST,
        VIDEO_ISAUTOPLAY,
    }

}
