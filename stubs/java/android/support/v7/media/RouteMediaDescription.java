// Part of the mediarouter-v7 replacement (stands in for support-media-compat's
// MediaDescriptionCompat, which is not on the classpath): title, subtitle and art of what a route
// plays.
package android.support.v7.media;

import android.net.Uri;

public final class RouteMediaDescription {

    private final CharSequence mTitle;
    private final CharSequence mSubtitle;
    private final Uri mIconUri;

    public RouteMediaDescription(CharSequence title, CharSequence subtitle, Uri iconUri) {
        mTitle = title;
        mSubtitle = subtitle;
        mIconUri = iconUri;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public Uri getIconUri() {
        return mIconUri;
    }
}
