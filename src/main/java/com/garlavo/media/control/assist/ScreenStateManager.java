/*
 * Keeps one process-wide record of whether the screen is on and fans changes out to registered
 * receivers. The system screen on/off broadcasts are listened to only while the receiver set is
 * non-empty; each broadcast updates mScreenOn and, on a change, calls every receiver.
 * createInstance must run before getInstance returns anything.
 */
package com.garlavo.media.control.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Follows the screen turning on and off for the whole process and tells the registered receivers.
 */
public class ScreenStateManager {

    /**
     * Null until createInstance; getInstance returns null before that.
     */
    private static ScreenStateManager sInstance;

    private final Context mContext;

    /**
     * Insertion-ordered and free of duplicates, so adding a receiver twice is a no-op and
     * callbacks run in registration order.
     */
    private final Set<ScreenStateReceiver> mReceivers = new LinkedHashSet<>();

    private boolean mScreenOn;

    private boolean mRegistered;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                setScreenOn(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                setScreenOn(false);
            }
        }
    };

    private ScreenStateManager(Context context) {
        // The application context is kept so the shared instance does not hold an activity.
        mContext = context.getApplicationContext();
        mScreenOn = readScreenOn();
    }

    /**
     * Creates the shared instance once; later calls keep it.
     */
    public static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenStateManager(context);
        }
    }

    public static synchronized ScreenStateManager getInstance() {
        return sInstance;
    }

    /**
     * @param refresh read the state from the power manager instead of the last broadcast.
     */
    public boolean isScreenOn(boolean refresh) {
        if (refresh) {
            // A refresh updates the cached value without notifying receivers.
            mScreenOn = readScreenOn();
        }
        return mScreenOn;
    }

    /**
     * The system broadcasts are listened to only while at least one receiver is registered.
     */
    public void registerScreenStateReceiver(ScreenStateReceiver receiver) {
        // add returns false for a duplicate, so the system registration happens only once, on the
        // first receiver.
        if (receiver != null && mReceivers.add(receiver) && !mRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mBroadcastReceiver, filter);
            mRegistered = true;
        }
    }

    public void unregisterScreenStateReceiver(ScreenStateReceiver receiver) {
        // Unregisters from the system only when the last receiver leaves; removing an unknown
        // receiver does nothing.
        if (mReceivers.remove(receiver) && mReceivers.isEmpty() && mRegistered) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mRegistered = false;
        }
    }

    private void setScreenOn(boolean screenOn) {
        if (mScreenOn != screenOn) {
            mScreenOn = screenOn;
            // Iterates a copy so a receiver can unregister itself inside its callback.
            for (ScreenStateReceiver receiver : mReceivers.toArray(new ScreenStateReceiver[0])) {
                receiver.onScreenStateChanged(screenOn);
            }
        }
    }

    private boolean readScreenOn() {
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // With no power service the screen counts as on.
        return powerManager == null || powerManager.isInteractive();
    }

    public interface ScreenStateReceiver {
        void onScreenStateChanged(boolean screenOn);
    }
}
