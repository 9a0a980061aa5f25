package com.garlavo.ahl.library.interfaces;

/**
 * Callback receiving the SupportSellected item when a team item is clicked.
 */
public interface OnTeamItemClick {

    void onItemClick(SupportSellected sellected);
}
