package com.garlavo.android.account.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the location providers for one fix. The fix is kept in LocationUtil, and each step is
 * broadcast to the receivers that LocationUtil.registerLocationReceiver made.
 */
public class LocationService implements LocationListener {

    static final String ACTION_LOCATION = "com.garlavo.android.account.location.ACTION_LOCATION";
    static final String EXTRA_EVENT = "event";
    static final String EXTRA_REQUEST_CODE = "requestCode";
    static final int EVENT_REQUEST = 0;
    static final int EVENT_CHANGED = 1;
    static final int EVENT_DESTROY = 2;

    /**
     * Told of the location service's steps.
     */
    public interface LocationReceiverListener {

        void requestLocation(int reqCode);

        void locationChanged();

        void destroyLocationService();
    }

    private final Context mContext;
    private final LocationManager mLocationManager;

    LocationService(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Requests updates from every enabled provider; the request code tells how many were asked.
     * Without the location permission no provider is asked and the service stops at once.
     */
    void start() {
        int requested = 0;
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                    requested++;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // this provider can't be used
            }
        }
        mContext.sendBroadcast(newIntent(EVENT_REQUEST).putExtra(EXTRA_REQUEST_CODE, requested));
        if (requested == 0) {
            stop();
        }
    }

    void stop() {
        mLocationManager.removeUpdates(this);
        mContext.sendBroadcast(newIntent(EVENT_DESTROY));
    }

    private Intent newIntent(int event) {
        return new Intent(ACTION_LOCATION).setPackage(mContext.getPackageName()).putExtra(EXTRA_EVENT, event);
    }

    /**
     * The first fix is kept and ends the request.
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationUtil.sLocation = location;
        mContext.sendBroadcast(newIntent(EVENT_CHANGED));
        stop();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
