/*
 * Holds two switches for the route controller dialog and applies them when the framework asks this
 * fragment to create that dialog. The volume switch is read only at creation, so changing it later
 * leaves an already built dialog unchanged. The cast-target switch is also passed on to the last
 * dialog created.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

/**
 * Enhanced {@link MediaRouteControllerDialogFragment}
 */
public class NLMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    /**
     * Both switches default to enabled until a setter turns them off.
     */
    private boolean mEnableCastControllerActivity = true;

    private boolean mEnableVolumeControl = true;

    private NLVideoMediaRouteControllerDialog mControllerDialog;

    public void setEnableVolumeControl(final boolean enable) {
        mEnableVolumeControl = enable;
    }

    public boolean isEnableVolumeControl() {
        return mEnableVolumeControl;
    }

    public boolean isEnableCastControllerActivity() {
        return mEnableCastControllerActivity;
    }

    public void setEnableCastControllerActivity(final boolean enable) {
        mEnableCastControllerActivity = enable;
        if (mControllerDialog != null) {
            mControllerDialog.setEnableCastTargetActivity(enable);
        }
    }

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        final NLVideoMediaRouteControllerDialog dialog = new NLVideoMediaRouteControllerDialog(context, getTheme());
        dialog.setVolumeControlEnabled(mEnableVolumeControl);
        dialog.setEnableCastTargetActivity(mEnableCastControllerActivity);
        // The reference is kept so later calls to setEnableCastControllerActivity reach a dialog
        // that is already showing.
        return mControllerDialog = dialog;
    }
}
