/*
 * Keeps the report values of one video view as string entries in the inherited map, each setter
 * writing under one CONST.Key name and replacing any earlier value there. Number arguments are
 * turned into decimal text first, so the map holds only strings. A fresh report needs clear and
 * then the setters, since setViewID alone swaps only the id and leaves the last view's other
 * values in place.
 */
package com.garlavo.media.qos.bean;

import com.garlavo.media.qos.bean.CONST.Key;
import com.garlavo.media.qos.bean.base.QosMaps;

import java.util.UUID;

/**
 * The report values of one video: the stream, the game or program and the user.
 */
public class QosInfo extends QosMaps {

    /**
     * Starts a new view with a fresh random id.
     */
    public void setViewID() {
        // Each call stores a new random type-4 UUID under the same key, replacing the earlier id.
        put(Key.viewID, UUID.randomUUID().toString());
    }

    public void clear() {
        // getMaps returns the inherited map itself, so this removes every key, the view id
        // included.
        getMaps().clear();
    }

    public void setUserID(String userID) {
        put(Key.userID, userID);
    }

    public void setStreamURL(String streamURL) {
        put(Key.streamURL, streamURL);
    }

    public void setStreamType(int streamType) {
        // An int of 2 is stored as "2".
        put(Key.streamType, String.valueOf(streamType));
    }

    public void setStreamDescription(String streamDescription) {
        put(Key.streamDescription, streamDescription);
    }

    public void setCdnName(String cdnName) {
        put(Key.cdnName, cdnName);
    }

    public void setGameID(String gameID) {
        put(Key.gameID, gameID);
    }

    public void setHomeTeam(String homeTeam) {
        put(Key.homeTeam, homeTeam);
    }

    public void setAwayTeam(String awayTeam) {
        put(Key.awayTeam, awayTeam);
    }

    public void setGameDate(String gameDate) {
        put(Key.gameDate, gameDate);
    }

    public void setProgID(String progID) {
        put(Key.progID, progID);
    }

    public void setProgType(String progType) {
        put(Key.progType, progType);
    }

    public void setProductID(String productID) {
        put(Key.productID, productID);
    }
}
