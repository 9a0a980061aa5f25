// Replacement for mediarouter-v7's android.support.v7.media.MediaRouter (not served here), as the
// project uses it: the routes that a provider (here the stand-in Cast framework) publishes, the
// selected route, and the callbacks that tell the provider a route was chosen or left.
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(mRoutes));
    }

    /**
     * The selected route, or null while none is.
     */
    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    public void addCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Called by a route provider when it finds a device.
     */
    public RouteInfo addRoute(String id, String name) {
        RouteInfo route = new RouteInfo(this, id, name);
        mRoutes.add(route);
        for (Callback callback : copyCallbacks()) {
            callback.onRouteAdded(this, route);
        }
        return route;
    }

    public void selectRoute(RouteInfo route) {
        if (route == null || route == mSelectedRoute || !mRoutes.contains(route)) {
            return;
        }
        if (mSelectedRoute != null) {
            unselect(UNSELECT_REASON_UNKNOWN);
        }
        mSelectedRoute = route;
        for (Callback callback : copyCallbacks()) {
            callback.onRouteSelected(this, route);
        }
    }

    /**
     * Leaves the selected route: DISCONNECTED leaves the receiver playing, STOPPED stops it.
     */
    public void unselect(int reason) {
        RouteInfo route = mSelectedRoute;
        if (route == null) {
            return;
        }
        mSelectedRoute = null;
        for (Callback callback : copyCallbacks()) {
            callback.onRouteUnselected(this, route, reason);
        }
    }

    void notifyRouteChanged(RouteInfo route) {
        for (Callback callback : copyCallbacks()) {
            callback.onRouteChanged(this, route);
        }
    }

    private List<Callback> copyCallbacks() {
        return new ArrayList<>(mCallbacks);
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
        }
    }

    /**
     * A route to a device, with what it is playing as its provider reports it.
     */
    public static final class RouteInfo {
        private final MediaRouter mRouter;
        private final String mId;
        private final String mName;
        private RouteMediaDescription mMediaDescription;
        private RoutePlaybackState mPlaybackState = new RoutePlaybackState(RoutePlaybackState.STATE_NONE);

        RouteInfo(MediaRouter router, String id, String name) {
            mRouter = router;
            mId = id;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        /**
         * Remote devices show no presentation display: -1.
         */
        public int getPresentationDisplayId() {
            return -1;
        }

        public boolean isSelected() {
            return mRouter.mSelectedRoute == this;
        }

        public void select() {
            mRouter.selectRoute(this);
        }

        public RouteMediaDescription getMediaDescription() {
            return mMediaDescription;
        }

        public RoutePlaybackState getPlaybackState() {
            return mPlaybackState;
        }

        /**
         * Called by the route provider as the device's media changes.
         */
        public void setMediaInfo(RouteMediaDescription description, RoutePlaybackState state) {
            mMediaDescription = description;
            mPlaybackState = state;
            mRouter.notifyRouteChanged(this);
        }

        @Override
        public String toString() {
            return "RouteInfo{" + mId + ", " + mName + "}";
        }
    }
}
