package com.garlavo.android.account.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import com.garlavo.android.framework.application.config.ConfigManager;

/**
 * The device location for the account library's geo checks.
 */
public final class LocationUtil {

    static volatile Location sLocation;

    private static LocationService sLocationService;

    public static boolean isLocationServicesEnabled(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Registers a receiver that passes the location service's steps to the listener. The caller
     * unregisters it.
     */
    public static BroadcastReceiver registerLocationReceiver(Context context, final LocationService.LocationReceiverListener listener) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getIntExtra(LocationService.EXTRA_EVENT, -1)) {
                    case LocationService.EVENT_REQUEST:
                        listener.requestLocation(intent.getIntExtra(LocationService.EXTRA_REQUEST_CODE, 0));
                        break;
                    case LocationService.EVENT_CHANGED:
                        listener.locationChanged();
                        break;
                    case LocationService.EVENT_DESTROY:
                        listener.destroyLocationService();
                        break;
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(LocationService.ACTION_LOCATION));
        return receiver;
    }

    /**
     * The last fix, or null before the first.
     */
    public static Location getLocation() {
        return sLocation;
    }

    /**
     * Puts the last fix into the config as "geoCoord" ("latitude,longitude").
     */
    public static void setGeoCoord() {
        final Location location = sLocation;
        if (location != null) {
            ConfigManager.putParam("geoCoord", location.getLatitude() + "," + location.getLongitude());
        }
    }

    /**
     * @param renew true drops the last fix first, so that only a new one is reported.
     */
    public static void requestLocation(Context context, boolean renew) {
        if (renew) {
            sLocation = null;
        }
        if (sLocationService != null) {
            sLocationService.stop();
        }
        sLocationService = new LocationService(context);
        sLocationService.start();
    }
}
