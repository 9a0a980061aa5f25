/*
 * Media route chooser dialog that, once the base dialog has run its onCreate, replaces the title
 * with the text NLCastTextProvider gives for nl_cast_menumediaroute.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;

import com.garlavo.android.chromecast.NLCastTextProvider;
import com.garlavo.android.chromecast.R;

/**
 * Chooser dialog whose title comes from NLCastTextProvider.
 */
public class NLMediaRouteChooserDialog extends MediaRouteChooserDialog {

    public NLMediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the title is set once the base dialog's own setup has
        // finished.
        setTitle(NLCastTextProvider.getInstance().getString(getContext(), R.string.nl_cast_menumediaroute));
    }
}
