/*
 * Configuration key constants for the main tab bar: the tab set name, one key for each of the
 * three tabs, the tab icon resource key, and the highlights vodId and highlightsId keys.
 */
package com.garlavo.ahl.library.interfaces;

public interface ActionBarSupport {

    public static final String S_CONFIG_FEATURED_TAB_KEY = "FeaturedTab";
    public static final String S_CONFIG_HIGHLIGHTS_TAB_KEY = "HighlightsTab";
    public static final String S_CONFIG_SCHEDULE_TAB_KEY = "ScheduleTab";

    public static final String S_CONFIG_TABS_NAME = "main";

    public static final String S_CONFIG_ICON_RES_NAME = "tab_icon";

    public static final String S_CONFIG_HIGHLIGHTS_VODID = "vodId";
    public static final String S_CONFIG_HIGHLIGHTS_HIGHLIGHTSID = "highlightsId";
}
