/*
 * Concrete video surface that passes the value 3 to its parent constructor and returns a new
 * DefaultMediaPlayerAdapter whenever the parent asks for a media player adapter.
 */
package com.garlavo.media.core.widget.surface.impl;

import android.content.Context;

import com.garlavo.media.core.adapter.IMediaPlayerAdapter;
import com.garlavo.media.core.adapter.impl.DefaultMediaPlayerAdapter;
import com.garlavo.media.core.widget.surface.VideoSurfaceView;

public class DefaultVideoSurfaceView extends VideoSurfaceView {
    public DefaultVideoSurfaceView(Context context) {
        super(context, 3);
    }

    @Override
    protected IMediaPlayerAdapter createMediaPlayerAdapter() {
        return new DefaultMediaPlayerAdapter();
    }
}
