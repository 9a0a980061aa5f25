/*
 * Holds the data part of a game access reply: an id, two counters of games left, an order total
 * and a media type. Values are set through plain setters and read back through getters. The class
 * is Serializable with a fixed version id, so instances can be written out and restored.
 */
package com.garlavo.ahl.library.bean.access;

import java.io.Serializable;

public class AccessData implements Serializable {

    private static final long serialVersionUID = -1561955899028946812L;

    private String id;
    /**
     * Both counters are ints, so they default to 0 when never set, while the String fields default
     * to null.
     */
    private int sessionUser5GameLeft;
    private int sessionUser10GameLeft;
    private String ordertotal;
    private String mediatype;

    public AccessData(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSessionUser5GameLeft() {
        return sessionUser5GameLeft;
    }

    public void setSessionUser5GameLeft(int sessionUser5GameLeft) {
        this.sessionUser5GameLeft = sessionUser5GameLeft;
    }

    public int getSessionUser10GameLeft() {
        return sessionUser10GameLeft;
    }

    public void setSessionUser10GameLeft(int sessionUser10GameLeft) {
        this.sessionUser10GameLeft = sessionUser10GameLeft;
    }

    public String getOrdertotal() {
        return ordertotal;
    }

    public void setOrdertotal(String ordertotal) {
        this.ordertotal = ordertotal;
    }

    public String getMediatype() {
        return mediatype;
    }

    public void setMediatype(String mediatype) {
        this.mediatype = mediatype;
    }
}
