/*
 * Supplies the media route button as an NLMediaRouteButton and keeps its white or non-white style
 * in step with setCastButtonStyle.
 */
package com.garlavo.android.chromecast.provider;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

import com.garlavo.android.chromecast.ui.widget.NLMediaRouteButton;

/**
 * this component use button
 */

public class NLMediaRouteActionProvider extends MediaRouteActionProvider{

    private NLMediaRouteButton mMediaRouteButton;

    /**
     * Kept so that a button created later by onCreateMediaRouteButton gets the style chosen before
     * it existed.
     */
    private boolean isWhiteBtn = true;

    public NLMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton(){
        mMediaRouteButton = new NLMediaRouteButton(getContext());
        mMediaRouteButton.setCastButtonStyle(isWhiteBtn);
        return mMediaRouteButton;
    }

    /**
     * @param isWhite true means the cast button be white
     */
    public void setCastButtonStyle(boolean isWhite) {
        isWhiteBtn = isWhite;
        // If the button already exists, the style is applied to it at once; otherwise it waits for
        // creation.
        if(null != mMediaRouteButton){
            mMediaRouteButton.setCastButtonStyle(isWhite);
        }
    }
}
