/*
 * Groups the resource ids a controller uses into seven holders of public int fields, one holder
 * per kind of resource. Every field starts at 0, the value getString treats as no resource, and
 * nothing here checks or loads the ids apart from getString.
 */
package com.garlavo.media.controller.widget.res;

import android.content.Context;

/**
 * The resources a video controller looks up, by role. 0 means the role has no resource.
 */
public class ControllerResources {

    /**
     * The holder fields are final, so the holders cannot be swapped, but their ints are mutable
     * and callers fill them in place.
     */
    public final Ids id = new Ids();
    public final Strings string = new Strings();
    public final Drawables drawable = new Drawables();
    /**
     * This field holds the Dimensions group: the popup's size and offset ids.
     */
    public final Dimensions resource = new Dimensions();
    public final Layouts layout = new Layouts();
    public final Colors color = new Colors();
    /**
     * An anim id left at 0 and passed to ControllerAnimation's setters gives its 300 ms fade
     * instead of a loaded animation.
     */
    public final Anims anim = new Anims();

    public static class Ids {
        public int error;
        public int overlay;
        public int bitrate;
        public int loading;
        public int buffering;
        public int seekBar;
        public int extraBtn;
        public int fullScreen;
        public int controlBar;
        public int pauseResume;
        public int currentTime;
        public int durationTime;
        public int extraMessage;
        public int bitrateText;
        public int popupWindowsBitrate;
        public int popupWindowsBitrateCkeckBox;
        public int popupWindowsBitrateSeperator;
        public int closedCaption;
        public int topBarTabs;
        public int topContent;
        public int toLive;
        public int topBarBigPlayTab;
        public int topBarTimeLineTab;
        public int centerResume;
        public int rewind;
        public int forward;
        public int debugBtn;
    }

    public static class Strings {
        public int noneTime;
        public int liveTime;
        public int autoBitrate;
        public int videoLoading;
        public int videoQuality;
        public int bitrateSuffix;
        public int errorMessage;
    }

    public static class Drawables {
        /** A colour state list for the rows of the bitrate popup. */
        public int popupWindowsBitrateTextDrawable;
        public int pause;
        public int resume;
        public int fullscreen;
        public int exitFullscreen;
        public int popupWindowsBackground;
        public int popupWindowsBackground_right;
        public int popupWindowsBackground_left;
    }

    public static class Dimensions {
        public int popupWindowsWidth;
        public int popupWindowsHeight;
        public int popupWindowsOffsetX;
        public int popupWindowsOffsetY;
    }

    public static class Layouts {
        public int popupWindowsLayout;
    }

    public static class Colors {
        /** A colour value (not a resource id) for the selected popup row. */
        public int popupWindowsBitrateTextFocus;
    }

    public static class Anims {
        public int showAnim;
        public int topShowAnim;
        public int hideAnim;
        public int topHideAnim;
    }

    /**
     * The string of resId, or null for 0.
     */
    public static String getString(Context context, int resId) {
        // Any id of 0 or less gives null instead of a lookup that would throw
        // Resources.NotFoundException; e.g. errorMessage left at 0 yields null, which callers must
        // handle.
        return resId > 0 ? context.getString(resId) : null;
    }
}
