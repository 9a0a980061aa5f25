/*
 * Holds the external URL section: terms, privacy and FAQ links, the highlights banner and page
 * images and links, and a video-unavailable value. AppConfig.merge copies all eight fields into
 * its parameter map under keys equal to the field names. toString lists all eight in declaration
 * order. Every field is a String that stays null until its setter runs.
 */
package com.garlavo.ahl.library.bean.appconfig;

import java.io.Serializable;

public class AppConfig_ExternalURL implements Serializable {

    private static final long serialVersionUID = 4909791864801909117L;

    /**
     * Unset fields stay null. merge passes those nulls into the map, where HashMap.put replaces
     * any earlier value under the same key.
     */
    private String tos;
    private String privacy;
    private String faq;
    private String locHighlightsBannerImage;
    private String locHighlightsBannerLink;
    private String locHighlightsPageImage;
    private String locHighlightsPageLink;
    private String videoUnavailable;

    /**
     * Accessors are not grouped in declaration order, but toString and AppConfig.merge name each
     * field explicitly, so their order does not change any output.
     */
    public String getVideoUnavailable() {
        return videoUnavailable;
    }

    public void setVideoUnavailable(String videoUnavailable) {
        this.videoUnavailable = videoUnavailable;
    }

    public void setTos(String tos) {
        this.tos = tos;
    }

    public String getTos() {
        return tos;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public String getFaq() {
        return faq;
    }

    public String getLocHighlightsBannerImage() {
        return locHighlightsBannerImage;
    }

    public void setLocHighlightsBannerImage(String locHighlightsBannerImage) {
        this.locHighlightsBannerImage = locHighlightsBannerImage;
    }

    public String getLocHighlightsBannerLink() {
        return locHighlightsBannerLink;
    }

    public void setLocHighlightsBannerLink(String locHighlightsBannerLink) {
        this.locHighlightsBannerLink = locHighlightsBannerLink;
    }

    public String getLocHighlightsPageImage() {
        return locHighlightsPageImage;
    }

    public void setLocHighlightsPageImage(String locHighlightsPageImage) {
        this.locHighlightsPageImage = locHighlightsPageImage;
    }

    public String getLocHighlightsPageLink() {
        return locHighlightsPageLink;
    }

    public void setLocHighlightsPageLink(String locHighlightsPageLink) {
        this.locHighlightsPageLink = locHighlightsPageLink;
    }

    /**
     * Each value is wrapped in quotes as it stands, so a null field appears as "null". This looks
     * the same as a field whose text is literally null.
     */
    public String toString(){
        String tos01 = "\"tos\" : \"" + tos + "\",";
        String privacy02 = "\"privacy\" : \"" + privacy + "\",";
        String faq03 = "\"faq\" : \"" + faq + "\",";
        String locHighlightsBannerImage04 = "\"locHighlightsBannerImage\" : \"" + locHighlightsBannerImage + "\",";
        String locHighlightsBannerLink05 = "\"locHighlightsBannerLink\" : \"" + locHighlightsBannerLink + "\",";
        String locHighlightsPageImage06 = "\"locHighlightsPageImage\" : \"" + locHighlightsPageImage + "\",";
        String locHighlightsPageLink07 = "\"locHighlightsPageLink\" : \"" + locHighlightsPageLink + "\",";
        String videoUnavailable08 = "\"videoUnavailable\" : \"" + videoUnavailable + "\"";

        // Only the last entry, videoUnavailable, lacks a trailing comma, so the closing brace
        // follows it directly.
        String result = "{"+tos01+privacy02+faq03+locHighlightsBannerImage04+locHighlightsBannerLink05
                          +locHighlightsPageImage06+locHighlightsPageLink07+videoUnavailable08+"}";

        return result;
    }
}
