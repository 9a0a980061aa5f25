// Replacement for mediarouter-v7's MediaRouteDialogFactory (not served here): makes the chooser
// and controller dialog fragments that MediaRouteButton shows.
package android.support.v7.app;

public class MediaRouteDialogFactory {

    private static final MediaRouteDialogFactory DEFAULT = new MediaRouteDialogFactory();

    public MediaRouteDialogFactory() {
    }

    static MediaRouteDialogFactory getDefault() {
        return DEFAULT;
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
