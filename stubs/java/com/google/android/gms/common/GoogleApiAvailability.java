// Stand-in for Google Play Services (play-services-base GoogleApiAvailability). Play Services can't
// be had here; this stand-in is the services: it answers SUCCESS, so the app's cast code runs
// against the stand-in Cast framework of this source root.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog naming the error code; callers show it without a null check.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * The services are there, so the task has already completed successfully.
     */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Task.completed(isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS);
    }
}
