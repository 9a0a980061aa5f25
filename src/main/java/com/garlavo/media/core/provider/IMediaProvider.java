package com.garlavo.media.core.provider;

import android.content.Context;

import com.garlavo.media.core.adapter.IMediaPlayerAdapter;
import com.garlavo.media.core.bean.MediaInformation;

/**
 * Chooses the player for a source: the surface type it needs and the adapter that plays it.
 */
public interface IMediaProvider {

    void initialize(MediaInformation information);

    int getSurfaceType();

    IMediaPlayerAdapter createMediaPlayerAdapter(Context context);
}
