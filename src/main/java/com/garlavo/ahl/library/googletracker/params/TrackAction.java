package com.garlavo.ahl.library.googletracker.params;

/**
 * Page paths for tracking. Fields in an interface are implicitly public static final.
 */
public interface TrackAction {
    /**
     page	Featured tap	        /featured
     page	Schedule tap	    /schedule
     page	Highlights tap	    /highlights
     page	Settings gear icon	/settings
     page	FAQ page	        /faq
     page	Privacy Policy page	/privacy
     page	TOS page	        /tos
     page	Scores Switch page	/scores_switch
     */

    static final String S_PAGE_FEATURED = "/featured";
    static final String S_PAGE_FAQ = "/faq";
    static final String S_PAGE_HIGHLIGHTS = "/highlights";
    static final String S_PAGE_SCHEDULE = "/schedule";
    static final String S_PAGE_PRICACY_POLICY = "/privacy";
    static final String S_PAGE_SCORES_SWITCH = "/scores_switch";
    static final String S_PAGE_SETTINGS = "/settings";
    static final String S_PAGE_TEAMS_OF_SERVICE = "/tos";
    static final String S_PAGE_LOGOUT = "/sign_out";
    static final String S_PAGE_FORGOT_PASSWORD = "/forgot_password";
    static final String S_PAGE_LOGIN = "/sign_in";
    /**
     * Contains the literal "{title}" placeholder, which is not substituted here.
     */
    static final String S_PAGE_VIDEO_STARTED = "/video_started/{title}";
}
