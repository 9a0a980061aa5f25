package com.garlavo.ahl.library.interfaces;

/**
 * Callback notified with the new team code when the current team changes.
 */
public interface RefreshStatesListener {

    void onCurrentTeamChanged(String teamCode);
}
