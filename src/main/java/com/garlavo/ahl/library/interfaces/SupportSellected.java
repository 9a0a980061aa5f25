package com.garlavo.ahl.library.interfaces;

/**
 * Selectable item exposing an id and a city, as passed to OnTeamItemClick.
 */
public interface SupportSellected {

    String getId();
    String getCity();
}
