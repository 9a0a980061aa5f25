// Stand-in for Google Play Services' cast framework ImagePicker: picks the image of a media item
// for a use (ImageHints); by default the first one.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {

    public WebImage onPickImage(MediaMetadata metadata, ImageHints hints) {
        return metadata == null || !metadata.hasImages() ? null : metadata.getImages().get(0);
    }
}
