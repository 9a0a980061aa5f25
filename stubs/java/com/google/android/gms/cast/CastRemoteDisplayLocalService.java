// Stand-in for Google Play Services' cast CastRemoteDisplayLocalService (the service that mirrors
// a display to a Cast device), only as far as the first commit's zzaa and zzy call it. No
// display is mirrored here.
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplay";

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static final class NotificationSettings {
    }

    WeakReference<Callbacks> zzepa = new WeakReference<>(null);

    private Display mDisplay;

    private NotificationSettings mNotificationSettings;

    void zzdv(String message) {
        Log.d(TAG, message);
    }

    static void access$6900(CastRemoteDisplayLocalService service, Display display) {
        service.mDisplay = display;
    }

    static void access$6000(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
