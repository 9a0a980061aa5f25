// Replacement for mediarouter-v7's MediaRouteActionProvider (not served here): puts a
// MediaRouteButton in a menu item as its action view.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteButton mButton;

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        // A null factory falls back to the default here, unlike mediarouter, which throws
        // IllegalArgumentException.
        mDialogFactory = factory == null ? MediaRouteDialogFactory.getDefault() : factory;
        if (mButton != null) {
            mButton.setDialogFactory(mDialogFactory);
        }
    }

    public MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }

    @Override
    public View onCreateActionView() {
        mButton = onCreateMediaRouteButton();
        mButton.setDialogFactory(mDialogFactory);
        return mButton;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return mButton != null && mButton.showDialog();
    }
}
