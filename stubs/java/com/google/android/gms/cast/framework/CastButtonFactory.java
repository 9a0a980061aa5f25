// Stand-in for Google Play Services' cast framework CastButtonFactory: ties a cast button (the
// mediarouter replacement's) to the stand-in framework, whose device routes it then lists.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    /**
     * Null when the menu has no such item or the item holds no MediaRouteActionProvider.
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu == null ? null : menu.findItem(menuResourceId);
        if (item == null || !(MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider)) {
            return null;
        }
        CastContext.getSharedInstance(context);
        return item;
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        if (button != null) {
            CastContext.getSharedInstance(context);
        }
    }
}
