/*
 * Runnable that holds a service and notification settings, and when run passes both to
 * CastRemoteDisplayLocalService.access$6000; the settings are the ones given at construction.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.service = castRemoteDisplayLocalService;
        this.settings = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$6000(this.service, this.settings);
    }
}
