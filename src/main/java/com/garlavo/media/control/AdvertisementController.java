package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Controls shown over a prepared advertisement. The video view binds it to itself and to the
 * advertisement it shows.
 */
public abstract class AdvertisementController extends FrameLayout {

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void onBindPlayer(VideoView videoView);

    protected abstract void onUnbindPlayer();

    protected abstract void onBindAdvertisement(MediaAdvertisement advertisement);

    protected abstract void onUnbindAdvertisement();
}
