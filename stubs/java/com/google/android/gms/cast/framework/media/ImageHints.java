// Stand-in for Google Play Services' cast framework ImageHints: what an image is wanted for.
package com.google.android.gms.cast.framework.media;

public class ImageHints {

    private final int mType;

    public ImageHints(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
