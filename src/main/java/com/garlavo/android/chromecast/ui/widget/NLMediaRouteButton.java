/*
 * Cast route button whose visibility comes from a caller-set support flag combined with the cast
 * manager's device availability. Its route indicator drawable can be switched between two styles.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.R;

public class NLMediaRouteButton extends MediaRouteButton {

    private boolean mSupport;

    public NLMediaRouteButton(Context context) {
        super(context);
    }

    public NLMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCastButtonStyle(boolean white) {
        final Resources res = getResources();
        setRemoteIndicatorDrawable(res.getDrawable(white ? R.drawable.mr_button_dark : R.drawable.mr_button_light));
    }

    public void setSupport(final boolean support) {
        // Support is kept only while a cast device is available, so setSupport(true) with no
        // device still hides the button (GONE); the flag is re-read only when this method is
        // called again.
        mSupport = support && NLCast.getManager().isCastDeviceAvailable();
        setVisibility(mSupport ? VISIBLE : GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(mSupport && visibility == MediaRouteButton.VISIBLE ? MediaRouteButton.VISIBLE : visibility);
    }
}
