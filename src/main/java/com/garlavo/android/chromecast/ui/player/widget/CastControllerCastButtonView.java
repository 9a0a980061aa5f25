/*
 * Base cast view whose only added step is handing its context and itself to the cast manager's
 * addMediaRouterButton once a media controller is bound.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class CastControllerCastButtonView extends CastControllerBaseView {

    public CastControllerCastButtonView(Context context) {
        super(context);
    }

    public CastControllerCastButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerCastButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerCastButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindCastController(UIMediaController mediaController) {
        super.onBindCastController(mediaController);
        // Runs only when both the manager and the controller are present; each bind call makes the
        // request again.
        if (getCastManager() != null && mediaController != null) {
            getCastManager().addMediaRouterButton(getContext(), this);
        }
    }
}
