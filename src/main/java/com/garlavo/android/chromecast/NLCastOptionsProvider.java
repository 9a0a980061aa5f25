/*
 * Turns a static NLCastConfiguration into the CastOptions the cast framework asks for: the image
 * picker, notification options and expanded controller activity go into CastMediaOptions, and the
 * app ID, volume step, stop-on-disconnect and reconnection flags go into CastOptions.
 * setCastConfiguration must run before getCastOptions, which reads the field without a null check.
 */
package com.garlavo.android.chromecast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class NLCastOptionsProvider implements OptionsProvider {

    private static NLCastConfiguration sCastConfiguration;

    /**
     * Package-private; the stored configuration is read, not copied, so later changes to it reach
     * the next getCastOptions call.
     */
    static void setCastConfiguration(NLCastConfiguration castConfiguration) {
        sCastConfiguration = castConfiguration;
    }

    @Override
    public CastOptions getCastOptions(Context context) {

        final ImagePicker imagePicker = sCastConfiguration.getImagePicker();
        final NotificationOptions notificationOptions = sCastConfiguration.getNotificationOptions();
        final String activity = sCastConfiguration.getVideoControllerActivity().getName();
        final CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(imagePicker)
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(activity)
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(sCastConfiguration.getAppId())
                .setCastMediaOptions(mediaOptions)
                .setVolumeDeltaBeforeIceCreamSandwich(sCastConfiguration.getVolumeIncrement())
                .setStopReceiverApplicationWhenEndingSession(sCastConfiguration.isStopOnDisconnect())
                .setEnableReconnectionService(sCastConfiguration.isEnableWifiReconnect())
                .build();
    }

    /**
     * Returns null: no session providers beyond the default cast one are offered.
     */
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        return null;
    }
}
