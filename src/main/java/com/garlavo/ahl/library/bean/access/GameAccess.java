/*
 * Wraps a reply code and its AccessData payload in one Serializable object that also implements
 * CommonParser.IXMLObject; the payload stays null until setData is called.
 */
package com.garlavo.ahl.library.bean.access;

import com.garlavo.android.common.parser.CommonParser;

import java.io.Serializable;

public class GameAccess implements Serializable, CommonParser.IXMLObject {

    private static final long serialVersionUID = -5083448421145350851L;

    private String code;
    private AccessData data;

    public GameAccess(){

    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AccessData getData() {
        return data;
    }

    public void setData(AccessData data) {
        this.data = data;
    }
}
