// Stand-in for Google Play Services' cast MediaMetadata: titles, sizes and images of a media item.
package com.google.android.gms.cast;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, there is no media-type constructor argument, and putString and getInt take
 * any key without checking that its value type is string or int, where the library throws
 * IllegalArgumentException.
 */
public class MediaMetadata implements Parcelable {

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_WIDTH = "com.google.android.gms.cast.metadata.WIDTH";
    public static final String KEY_HEIGHT = "com.google.android.gms.cast.metadata.HEIGHT";

    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata() {
    }

    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    public int getInt(String key) {
        return mValues.getInt(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public void clearImages() {
        mImages.clear();
    }

    public List<WebImage> getImages() {
        return mImages;
    }

    public boolean hasImages() {
        return !mImages.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mValues);
        dest.writeInt(mImages.size());
        for (WebImage image : mImages) {
            dest.writeString(image == null || image.getUrl() == null ? null : image.getUrl().toString());
        }
    }

    public static final Creator<MediaMetadata> CREATOR = new Creator<MediaMetadata>() {
        @Override
        public MediaMetadata createFromParcel(Parcel in) {
            MediaMetadata metadata = new MediaMetadata();
            Bundle values = in.readBundle(MediaMetadata.class.getClassLoader());
            if (values != null) {
                metadata.mValues.putAll(values);
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String url = in.readString();
                metadata.mImages.add(new WebImage(url == null ? null : Uri.parse(url)));
            }
            return metadata;
        }

        @Override
        public MediaMetadata[] newArray(int size) {
            return new MediaMetadata[size];
        }
    };

    @Override
    public String toString() {
        return "MediaMetadata{" + mValues + ", images=" + mImages + "}";
    }
}
