package com.garlavo.android.theme.skin.bean;

import java.io.Serializable;

/**
 * A skin: its id, the link of its zip and the MD5 of its installed files (see MD5Util). Saved
 * field by field by SharedPreferencesParser.
 */
public class SkinInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String link;
    private String md5;

    public SkinInfo() {
    }

    public SkinInfo(String id, String link, String md5) {
        this.id = id;
        this.link = link;
        this.md5 = md5;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "SkinInfo[id=" + id + " link=" + link + " md5=" + md5 + "]";
    }
}
