// Stand-in for Google Play Services' cast framework CastMediaOptions: the image picker,
// notification options and the expanded controller activity that the mini controller opens.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    private ImagePicker mImagePicker;
    private NotificationOptions mNotificationOptions;
    private String mExpandedControllerActivityClassName;

    public String getExpandedControllerActivityClassName() {
        return mExpandedControllerActivityClassName;
    }

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) {
            mOptions.mImagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mOptions.mNotificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
