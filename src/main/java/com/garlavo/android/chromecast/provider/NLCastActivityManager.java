/*
 * Follows each activity from creation to destruction as a bit set of created, started and resumed
 * flags, updated by the application lifecycle callbacks, together with the options menu an
 * activity hands in. Queries return the first resumed activity, its menu, and the media route item
 * in that menu. An activity created before these callbacks were registered never gets an entry, so
 * its later callbacks and setActivityMenuItem ignore it.
 */
package com.garlavo.android.chromecast.provider;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garlavo.android.chromecast.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The manager that records the activities' states.
 */
public class NLCastActivityManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Single-bit flags that are combined in Param.stats; a fully resumed activity holds 0x07.
     */
    private static final int S_ACTIVITY_MASK_CREATE = 0x01;
    private static final int S_ACTIVITY_MASK_START = 0x02;
    private static final int S_ACTIVITY_MASK_RESUME = 0x04;

    private final Map<Activity, Param> mActivityMap = Collections.synchronizedMap(new HashMap<Activity, Param>());

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        mActivityMap.put(activity, new Param(S_ACTIVITY_MASK_CREATE));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Param param = mActivityMap.get(activity);
        if (param != null) {
            // Assigned rather than OR-ed, so a restart after a stop goes from 0x01 to 0x03.
            param.stats = S_ACTIVITY_MASK_CREATE | S_ACTIVITY_MASK_START;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Param param = mActivityMap.get(activity);
        if (param != null) {
            param.stats = S_ACTIVITY_MASK_CREATE | S_ACTIVITY_MASK_START | S_ACTIVITY_MASK_RESUME;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Param param = mActivityMap.get(activity);
        if (param != null) {
            // Pausing clears only the resume bit, for example 0x07 becomes 0x03, so the activity
            // still counts as started.
            param.stats &= ~S_ACTIVITY_MASK_RESUME;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Param param = mActivityMap.get(activity);
        if (param != null) {
            // Stopping clears both the start and resume bits, leaving 0x01 (created only).
            param.stats &= ~S_ACTIVITY_MASK_START;
            param.stats &= ~S_ACTIVITY_MASK_RESUME;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityMap.remove(activity);
    }

    /**
     * Returns false and stores nothing for an activity without an entry; a stored menu is what
     * getVisibleActivityMenu later returns.
     */
    public boolean setActivityMenuItem(Activity activity, Menu menuItem) {
        Param param = mActivityMap.get(activity);
        if (param == null) {
            return false;
        } else {
            param.menu = menuItem;
            return true;
        }
    }

    /**
     * Returns the first entry whose resume bit is set, or null if none is set. HashMap order is
     * unspecified, so if two activities are resumed at once, either one may be returned.
     */
    public Activity getVisibleActivity() {
        Set<Map.Entry<Activity, Param>> entries = mActivityMap.entrySet();
        if (entries != null) {
            for (Map.Entry<Activity, Param> entry : entries) {
                if ((entry.getValue().stats & S_ACTIVITY_MASK_RESUME) > 0) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public MenuItem getVisibleActivityCastMenu() {
        Menu visibleActivityMenu = getVisibleActivityMenu();
        return visibleActivityMenu == null ? null : visibleActivityMenu.findItem(R.id.media_route_menu_item);
    }

    public Menu getVisibleActivityMenu() {
        Activity visibleActivity = getVisibleActivity();
        // The menu is null when the resumed activity never registered one through
        // setActivityMenuItem.
        return visibleActivity == null ? null : mActivityMap.get(visibleActivity).menu;
    }

    /**
     * Per-activity record: the lifecycle bit set plus the menu registered for that activity.
     */
    private class Param {
        int stats;
        Menu menu;

        public Param(int stats) {
            this.stats = stats;
        }


    }
}
