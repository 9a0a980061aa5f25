package com.garlavo.media.core;

import android.content.Context;
import android.view.View;

/**
 * The view layer subtitles are rendered into, laid over the video.
 */
public class SubtitleRenderView extends View implements SubtitleRender {

    public SubtitleRenderView(Context context) {
        super(context);
    }
}
