/*
 * Makes the framework chooser fragment build an NLMediaRouteChooserDialog with this fragment's
 * theme in place of the default chooser dialog.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;

/**
 * Enhanced {@link MediaRouteChooserDialogFragment}
 */
public class NLMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new NLMediaRouteChooserDialog(context, getTheme());
    }
}
