/*
 * Builds the media route chooser and controller dialogs as NL fragments with the CastDialogTheme
 * style, and passes two toggles to the controller dialog. The toggles are copied into each
 * fragment when it is created, so changing them later does not affect a dialog that is already
 * open.
 */
package com.garlavo.android.chromecast.provider;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteChooserDialogFragment;
import com.garlavo.android.chromecast.ui.widget.NLMediaRouteControllerDialogFragment;

/**
 * 提供controller dialog
 */

public class NLVideoMediaRouteDialogFactory extends MediaRouteDialogFactory {

    /**
     * Both toggles default to true and are read only in onCreateControllerDialogFragment.
     */
    private boolean mEnableVolumeControl = true;
    private boolean mEnableCastControllerActivity = true;

    public void setEnableVolumeControl(boolean
                                               enableVolumeControl) {
        mEnableVolumeControl = enableVolumeControl;
    }

    public boolean isEnableVolumeControl() {
        return mEnableVolumeControl;
    }

    public boolean isEnableCastControllerActivity() {
        return mEnableCastControllerActivity;
    }

    public void setEnableCastControllerActivity(final boolean enable) {
        mEnableCastControllerActivity = enable;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        NLMediaRouteControllerDialogFragment fragment = new NLMediaRouteControllerDialogFragment();
        // The style is set before the fragment is returned, so the theme is in place before the
        // framework shows the dialog.
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CastDialogTheme);
        fragment.setEnableVolumeControl(mEnableVolumeControl);
        fragment.setEnableCastControllerActivity(mEnableCastControllerActivity);
        return fragment;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        // The chooser gets only the theme; neither toggle applies to it.
        NLMediaRouteChooserDialogFragment fragment = new NLMediaRouteChooserDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CastDialogTheme);
        return fragment;
    }
}
