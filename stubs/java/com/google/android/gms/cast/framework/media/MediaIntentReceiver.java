// Stand-in for Google Play Services' cast framework MediaIntentReceiver: the notification action
// names the project lists (the stand-in posts no notification).
package com.google.android.gms.cast.framework.media;

public class MediaIntentReceiver {
    public static final String ACTION_SKIP_NEXT = "com.google.android.gms.cast.framework.action.SKIP_NEXT";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";
}
