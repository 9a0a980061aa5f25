/*
 * Resolves user-facing player strings by key. An application-wide TextProvider installed with
 * setDefault is asked first. When it is absent or returns null or an empty string, the key is
 * looked up in a fixed table of built-in string resources. Both the provider and the table are
 * static, so one setting applies to every caller in the process.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garlavo.media.R;

public class PlayerTextProvider {

    public static final String NL_LOADING = "nl.player.loading";
    public static final String NL_LIVE = "nl.player.live";
    public static final String NL_MESSAGE = "nl.player.message";
    public static final String NL_ERROR = "nl.player.error";
    public static final String NL_RETRY = "nl.player.retry";
    public static final String NL_CONNECTION = "nl.player.connection";
    public static final String NL_ADVERTISEMENTSTOP = "nl.player.advertisementstop";
    public static final String NL_SELECTORBITRATEAUTO = "nl.player.selectorbitrateauto";
    public static final String NL_SELECTORBITRATESUFFIX = "nl.player.selectorbitratesuffix";
    public static final String NL_SELECTORAUDIOSTREAMTITLEFORMAT = "nl.player.selectoraudiostreamtitleformat";
    public static final String NL_SEEKGROUPSEPARATOR = "nl.player.seekgroupseparator";
    public static final String NL_VISITADVERTISER = "nl.player.visitadvertiser";
    public static final String NL_SUBTITLESOFF = "nl.player.subtitlesoff";
    public static final String NL_CLOSEDCAPTIONNAME = "nl.player.closedcaptionname";

    /**
     * Filled once by the static block; keys outside it have no built-in fallback.
     */
    private static ArrayMap<String, Integer> sMapping = new ArrayMap<>();

    static {
        sMapping.put(NL_LOADING,  R.string.M_LOADING);
        sMapping.put(NL_LIVE, R.string.M_LIVE);
        sMapping.put(NL_MESSAGE, R.string.M_MESSAGE);
        sMapping.put(NL_ERROR, R.string.M_ERROR);
        sMapping.put(NL_RETRY, R.string.M_RETRY);
        sMapping.put(NL_CONNECTION, R.string.M_CONNECTION);
        sMapping.put(NL_ADVERTISEMENTSTOP, R.string.M_ADVERTISEMENT_STOP);
        sMapping.put(NL_SELECTORBITRATEAUTO, R.string.M_SELECTOR_BITRATE_AUTO);
        sMapping.put(NL_SELECTORBITRATESUFFIX, R.string.M_SELECTOR_BITRATE_SUFFIX);
        sMapping.put(NL_SELECTORAUDIOSTREAMTITLEFORMAT, R.string.M_SELECTOR_AUDIO_STREAM_TITLE_FORMAT);
        sMapping.put(NL_SEEKGROUPSEPARATOR, R.string.M_SEEK_GROUP_SEPARATOR);
        sMapping.put(NL_VISITADVERTISER, R.string.M_AD_STITCHER_SEE_MORE);
        sMapping.put(NL_SUBTITLESOFF, R.string.M_CC_SUBTITLES_OFF);
        sMapping.put(NL_CLOSEDCAPTIONNAME, R.string.M_CLOSEDCAPTION_NAME);
    }

    /**
     * Stays null until setDefault is called; setDefault(null) removes an override again.
     */
    private static TextProvider sProvider;

    public static String getString(Context context, String key) {
        return getString(context.getResources(), key);
    }

    /**
     * If the provider returns "" and the key has no table entry, the empty string is returned. An
     * unmapped key with no provider gives null.
     */
    public static String getString(Resources res, String key) {
        String result = null;
        if (sProvider != null) {
            result = sProvider.getString(key);
        }
        // Empty counts like null, so a provider can decline a key by returning "" and the resource
        // text is used instead.
        if (TextUtils.isEmpty(result)) {
            Integer resId = sMapping.get(key);
            if (resId != null) {
                result = res.getString(resId);
            }
        }
        return result;
    }

    public static void setDefault(TextProvider provider) {
        sProvider = provider;
    }

    /**
     * Implementations return the text for a key, or null or "" to fall back to the built-in
     * resource.
     */
    public interface TextProvider {

        String getString(String key);
    }
}
