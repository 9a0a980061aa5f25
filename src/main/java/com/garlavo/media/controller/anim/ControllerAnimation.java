/*
 * Holds four view animations for showing and hiding a control bar and its top content. Each is
 * built by its own setter, which either loads an animation resource or makes a fade. The fields
 * are public and start null, so a caller must run the matching setter before reading one.
 */
package com.garlavo.media.controller.anim;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The animations that show and hide the control bar and the top content. A resource id of 0 or
 * less gives a plain fade.
 */
public class ControllerAnimation {

    private static final long FADE_MS = 300;

    public Animation mShowAnimation;
    public Animation mShowTopAnimation;
    public Animation mHideAnimation;
    public Animation mHideTopAnimation;

    public void setShowAnimation(Context context, int animResId) {
        mShowAnimation = load(context, animResId, true);
    }

    public void setShowFromTopAnimation(Context context, int animResId) {
        mShowTopAnimation = load(context, animResId, true);
    }

    public void setHideAnimation(Context context, int animResId) {
        mHideAnimation = load(context, animResId, false);
    }

    public void setHideFromTopAnimation(Context context, int animResId) {
        mHideTopAnimation = load(context, animResId, false);
    }

    private static Animation load(Context context, int animResId, boolean show) {
        if (animResId > 0) {
            return AnimationUtils.loadAnimation(context, animResId);
        }
        // When there is no resource, a show fade runs alpha from 0 to 1 and a hide fade from 1 to
        // 0, each over FADE_MS (300 ms).
        Animation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        fade.setDuration(FADE_MS);
        return fade;
    }
}
