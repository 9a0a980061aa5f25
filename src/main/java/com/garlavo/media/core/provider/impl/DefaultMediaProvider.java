/*
 * A provider that ignores the media information, always reports surface type 3 and hands out a new
 * DefaultMediaPlayerAdapter for each request.
 */
package com.garlavo.media.core.provider.impl;

import android.content.Context;

import com.garlavo.media.core.adapter.IMediaPlayerAdapter;
import com.garlavo.media.core.adapter.impl.DefaultMediaPlayerAdapter;
import com.garlavo.media.core.bean.MediaInformation;
import com.garlavo.media.core.provider.IMediaProvider;

public class DefaultMediaProvider implements IMediaProvider
{
    @Override
    public void initialize(MediaInformation information)
    {

    }

    @Override
    public int getSurfaceType()
    {
        // VideoView compares this value with its current surface's type to decide whether the
        // surface must be rebuilt.
        return 3;
    }

    @Override
    public IMediaPlayerAdapter createMediaPlayerAdapter(Context context)
    {
        return new DefaultMediaPlayerAdapter();
    }
}
