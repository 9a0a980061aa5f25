package com.garlavo.android.chromecast.provider;

/**
 * Gives the app's current user data that every cast item carries (see NLCastBase).
 */
public interface NLGlobalDataProvider {
    NLCastGlobalData getGlobalData();
}
