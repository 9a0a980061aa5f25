/*
 * Holds cast settings, starting from defaults filled in by field initializers and the constructor,
 * and changed either through its own setters or through the nested Builder, which writes the
 * fields of a single instance directly. NLCastOptionsProvider reads it to build the framework's
 * CastOptions, and getNotificationOptions turns the notification fields into a NotificationOptions
 * unless a ready-made one was set. DefaultImagePicker, the default imagePicker, chooses which
 * metadata image to show from the image count and the hint type.
 */
package com.garlavo.android.chromecast;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.garlavo.android.chromecast.ui.activity.NLCastPlaylistViewActivity;
import com.garlavo.android.chromecast.ui.activity.NLCastVideoControllerActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class NLCastConfiguration implements Serializable {
    private static final long serialVersionUID = -1122664630434530267L;

    /**
     * The only final field; set once by the constructor and passed by NLCastOptionsProvider as the
     * receiver application ID.
     */
    private final String appId;
    private boolean enablePlaylist = true;
    private boolean enableChromeCast = true;
    private boolean enableWifiReconnect = true;
    private boolean enableCaptionsPreference = true;
    /**
     * Defaults to false; NLCastOptionsProvider hands it to
     * setStopReceiverApplicationWhenEndingSession.
     */
    private boolean stopOnDisconnect = false;
    /**
     * Default step of 0.05; NLCastOptionsProvider passes it as the volume delta setting.
     */
    private double volumeIncrement = 0.05;
    /**
     * No initializer: the constructor sets 1000 * 30 = 30000 ms, and getNotificationOptions copies
     * it into the options it builds.
     */
    private long skipStepMs;
    private boolean enableVolumeControl = true;
    private ImagePicker imagePicker;
    @ColorRes private int showcaseOverlayColorResId;
    @LayoutRes private int miniControllerLayoutId;

    /**
     * Null until set; null makes getNotificationOptions use its three default actions.
     */
    private List<String> notificationActions;
    @DrawableRes private int notificationSmallIcon;
    /**
     * When non-null, getNotificationOptions returns it unchanged, so the actions, small icon, skip
     * step and controller activity fields are not applied to it.
     */
    private NotificationOptions notificationOptions;

    /**
     * Activity classes are stored, not instances; getNotificationOptions and NLCastOptionsProvider
     * use the controller class name.
     */
    private Class<? extends NLCastPlaylistViewActivity> playlistViewActivity;
    private Class<? extends NLCastVideoControllerActivity> videoControllerActivity;
    /**
     * No default: stays null unless a setter assigns it.
     */
    private Class<? extends Activity> videoControllerParentActivity;

    /**
     * Runs after the field initializers, so values here win; it fills the resource IDs and
     * activity classes from library defaults and creates a new DefaultImagePicker for each
     * configuration.
     */
    public NLCastConfiguration(String appId) {
        this.appId = appId;

        enablePlaylist = true;
        skipStepMs = 1000 * 30;
        showcaseOverlayColorResId = R.color.cast_showcase_default;
        notificationSmallIcon = R.drawable.cast_ic_notification_small_icon;
        miniControllerLayoutId = R.layout.cast_mini_controller_bar;
        imagePicker = new DefaultImagePicker();
        videoControllerActivity = NLCastVideoControllerActivity.class;
        playlistViewActivity = NLCastPlaylistViewActivity.class;
    }

    public void setNotificationSmallIcon(@DrawableRes int notificationSmallIcon) {
        this.notificationSmallIcon = notificationSmallIcon;
    }

    @DrawableRes
    public int getNotificationSmallIcon() {
        return notificationSmallIcon;
    }

    /**
     * The list is stored by reference, so edits to it later show up in options built afterwards;
     * it is ignored while notificationOptions is set.
     */
    public void setNotificationActions(List<String> notificationActions) {
        this.notificationActions = notificationActions;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    /**
     * Read by NLCastOptionsProvider when it builds cast options, so a change after that build is
     * not in those options.
     */
    public void setImagePicker(ImagePicker imagePicker) {
        this.imagePicker = imagePicker;
    }

    public boolean isEnablePlaylist() {
        return enablePlaylist;
    }

    public void setEnablePlaylist(boolean enablePlaylist) {
        this.enablePlaylist = enablePlaylist;
    }

    public boolean isEnableChromeCast() {
        return enableChromeCast;
    }

    public void setEnableChromeCast(boolean enableChromeCast) {
        this.enableChromeCast = enableChromeCast;
    }

    public double getVolumeIncrement() {
        return volumeIncrement;
    }

    public void setVolumeIncrement(double volumeIncrement) {
        this.volumeIncrement = volumeIncrement;
    }

    public boolean isStopOnDisconnect() {
        return stopOnDisconnect;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        this.stopOnDisconnect = stopOnDisconnect;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isEnableWifiReconnect() {
        return enableWifiReconnect;
    }

    public void setEnableWifiReconnect(boolean enableWifiReconnect) {
        this.enableWifiReconnect = enableWifiReconnect;
    }

    public boolean isEnableCaptionsPreference() {
        return enableCaptionsPreference;
    }

    public void setEnableCaptionsPreference(boolean enableCaptionsPreference) {
        this.enableCaptionsPreference = enableCaptionsPreference;
    }

    public boolean isEnableVolumeControl() {
        return enableVolumeControl;
    }

    public void setEnableVolumeControl(boolean enableVolumeControl) {
        this.enableVolumeControl = enableVolumeControl;
    }

    public int getMiniControllerLayoutId() {
        return miniControllerLayoutId;
    }

    public void setMiniControllerLayoutId(@LayoutRes int miniControllerLayoutId) {
        this.miniControllerLayoutId = miniControllerLayoutId;
    }

    public Class<? extends NLCastVideoControllerActivity> getVideoControllerActivity() {
        return videoControllerActivity;
    }

    public void setVideoControllerActivity(Class<? extends NLCastVideoControllerActivity> videoControllerActivity) {
        this.videoControllerActivity = videoControllerActivity;
    }

    public Class<? extends NLCastPlaylistViewActivity> getPlaylistViewActivity() {
        return playlistViewActivity;
    }

    public Class<? extends Activity> getVideoControllerParentActivity() {
        return videoControllerParentActivity;
    }

    public void setVideoControllerParentActivity(Class<? extends Activity> videoControllerParentActivity) {
        this.videoControllerParentActivity = videoControllerParentActivity;
    }

    public void setPlayListViewActivity(Class<? extends NLCastPlaylistViewActivity> playlistViewActivity) {
        this.playlistViewActivity = playlistViewActivity;
    }

    public int getShowcaseOverlayColorResId() {
        return showcaseOverlayColorResId;
    }

    public void setShowcaseOverlayColorResId(@ColorRes int showcaseOverlayColorResId) {
        this.showcaseOverlayColorResId = showcaseOverlayColorResId;
    }

    /**
     * Changes only options built by later getNotificationOptions calls, and none at all while
     * notificationOptions is set.
     */
    public void setSkipStepMs(long skipStepMs) {
        this.skipStepMs = skipStepMs;
    }

    public long getSkipStepMs() {
        return skipStepMs;
    }

    /**
     * Alias that only forwards to setSkipStepMs; prefer that method since this one is marked
     * deprecated.
     */
    @Deprecated
    public void setForwardStep(long skipStepMs) {
        setSkipStepMs(skipStepMs);
    }

    /**
     * Builds a new NotificationOptions on each call unless one was set, so setter changes made
     * between calls show up in the next result.
     */
    public NotificationOptions getNotificationOptions() {
        if (notificationOptions != null) {
            return notificationOptions;
        }

        // A custom list is used as given, in its order; the compact indices below refer to
        // positions in it.
        List<String> actions;
        if (notificationActions != null) {
            actions = notificationActions;
        } else {
            actions = Arrays.asList(
                    MediaIntentReceiver.ACTION_SKIP_NEXT,
                    MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                    MediaIntentReceiver.ACTION_STOP_CASTING
            );
        }

        // The compact indices {1, 2} point into the actions list. With the defaults, the compact
        // notification shows play/pause and stop. A shorter custom list shows the entries it has.
        int[] compactIndices = actions.size() >= 3 ? new int[]{1, 2}
                : actions.size() == 2 ? new int[]{0, 1} : new int[]{0};
        // Target activity is the video controller class name, so tapping the notification opens
        // that activity; a custom controller set through setVideoControllerActivity is picked up
        // here.
        return new NotificationOptions.Builder()
                .setSkipStepMs(skipStepMs)
                .setActions(actions, compactIndices)
                .setSmallIconDrawableResId(notificationSmallIcon)
                .setTargetActivityClassName(videoControllerActivity.getName())
                .build();
    }

    /**
     * Passing null brings back the built-from-fields behavior on the next getNotificationOptions
     * call.
     */
    public void setNotificationOptions(NotificationOptions notificationOptions) {
        this.notificationOptions = notificationOptions;
    }

    /**
     * Lists every field, including nested objects through their own toString; it reads state only.
     */
    @Override
    public String toString() {
        return "NLCastConfiguration{" +
                "appId='" + appId + '\'' +
                ", enablePlaylist=" + enablePlaylist +
                ", enableChromeCast=" + enableChromeCast +
                ", enableWifiReconnect=" + enableWifiReconnect +
                ", enableCaptionsPreference=" + enableCaptionsPreference +
                ", stopOnDisconnect=" + stopOnDisconnect +
                ", volumeIncrement=" + volumeIncrement +
                ", skipStepMs=" + skipStepMs +
                ", enableVolumeControl=" + enableVolumeControl +
                ", imagePicker=" + imagePicker +
                ", showcaseOverlayColorResId=" + showcaseOverlayColorResId +
                ", miniControllerLayoutId=" + miniControllerLayoutId +
                ", notificationActions=" + notificationActions +
                ", notificationSmallIcon=" + notificationSmallIcon +
                ", notificationOptions=" + notificationOptions +
                ", playlistViewActivity=" + playlistViewActivity +
                ", videoControllerActivity=" + videoControllerActivity +
                ", videoControllerParentActivity=" + videoControllerParentActivity +
                '}';
    }

    /**
     * Writes straight into one configuration created in its constructor; it keeps no copy of its
     * own.
     */
    public static class Builder {
        private final NLCastConfiguration config;

        public Builder(String appId) {
            config = new NLCastConfiguration(appId);
        }

        public NLCastConfiguration.Builder setEnableChromeCast(boolean enableChromeCast) {
            config.enableChromeCast = enableChromeCast;
            return this;
        }

        public NLCastConfiguration.Builder setEnableWifiReconnect(boolean enableWifiReconnect) {
            config.enableWifiReconnect = enableWifiReconnect;
            return this;
        }

        public NLCastConfiguration.Builder setEnableCaptionsPreference(boolean enableCaptionsPreference) {
            config.enableCaptionsPreference = enableCaptionsPreference;
            return this;
        }

        public NLCastConfiguration.Builder setEnableVolumeControl(boolean enableVolumeControl) {
            config.enableVolumeControl = enableVolumeControl;
            return this;
        }

        public NLCastConfiguration.Builder setStopOnDisconnect(boolean stopOnDisconnect) {
            config.stopOnDisconnect = stopOnDisconnect;
            return this;
        }

        public NLCastConfiguration.Builder setMiniControllerLayoutId(@LayoutRes int miniControllerLayoutId) {
            config.miniControllerLayoutId = miniControllerLayoutId;
            return this;
        }

        public Builder setEnablePlaylist(boolean enablePlaylist) {
            config.enablePlaylist = enablePlaylist;
            return this;
        }

        public Builder setVolumeIncrement(double volumeIncrement) {
            config.volumeIncrement = volumeIncrement;
            return this;
        }

        public Builder setShowcaseOverlayColorResId(@ColorRes int showcaseOverlayColorResId) {
            config.showcaseOverlayColorResId = showcaseOverlayColorResId;
            return this;
        }

        public Builder setNotificationSmallIcon(@DrawableRes int notificationSmallIconResId) {
            config.notificationSmallIcon = notificationSmallIconResId;
            return this;
        }


        public Builder setSkipStepMs(long skipStepMs) {
            config.skipStepMs = skipStepMs;
            return this;
        }

        public Builder setVideoControllerActivity(Class<? extends NLCastVideoControllerActivity> videoControllerActivity) {
            config.videoControllerActivity = videoControllerActivity;
            return this;
        }

        public Builder setPlaylistViewActivity(Class<? extends NLCastPlaylistViewActivity> playlistViewActivity) {
            config.playlistViewActivity = playlistViewActivity;
            return this;
        }

        /**
         * Unlike the other builder setters this returns void, so it can't be chained; call it as a
         * separate statement before build.
         */
        public void setVideoControllerParentActivity(Class<? extends Activity> videoControllerParentActivity) {
            config.videoControllerParentActivity = videoControllerParentActivity;
        }

        /**
         * Returns the same instance every time without checks, so builder calls made after build
         * still change the returned configuration. The builder has no setters for the image
         * picker, notification actions or notification options; set those on the built object.
         */
        public NLCastConfiguration build() {
            return config;
        }
    }

    /**
     * Chooses one image from the media metadata using only the image count and the hint type.
     */
    public static class DefaultImagePicker extends ImagePicker {

        @Override
        public WebImage onPickImage(MediaMetadata metadata, @NonNull ImageHints hints) {
            // Null metadata, or metadata with no images, yields null.
            WebImage result = null;
            if ((metadata != null) && metadata.hasImages()) {
                final List<WebImage> images = metadata.getImages();
                // With one image it is always used, whatever the hints.
                if (images.size() == 1) {
                    result = images.get(0);
                } else if ((hints != null) && (hints.getType() == 0)) {
                    result = images.get(0);
                } else {
                    result = images.get(1);
                }
            }
            return result;
        }
    }
}
