// Stand-in for Google Play Services (play-services-basement images.WebImage): an image by URL.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "WebImage{" + mUrl + "}";
    }
}
