package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the device's orientation sensor into screen rotations: 1 portrait, 2 landscape, -1 unknown.
 */
public class ScreenRotationManager {

    public static final int ROTATION_UNKNOWN = -1;

    public static final int ROTATION_PORTRAIT = 1;

    public static final int ROTATION_LANDSCAPE = 2;

    /**
     * Reports a rotation only when it changes. Angles within 30 degrees of upright or upside down
     * are portrait, within 30 degrees of either side landscape; angles between keep the last
     * rotation.
     */
    public abstract static class ScreenRotationObserver {

        private final OrientationEventListener mListener;

        private int mRotation = ROTATION_UNKNOWN;

        public ScreenRotationObserver(Context context) {
            mListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    setRotation(toRotation(orientation));
                }
            };
        }

        public void enable() {
            mRotation = ROTATION_UNKNOWN;
            if (mListener.canDetectOrientation()) {
                mListener.enable();
            }
        }

        public void disable() {
            mListener.disable();
        }

        public abstract void onScreenRotationChanged(int rotation);

        private int toRotation(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return ROTATION_UNKNOWN;
            }
            final int angle = orientation % 180;
            if (angle <= 30 || angle >= 150) {
                return ROTATION_PORTRAIT;
            }
            if (angle >= 60 && angle <= 120) {
                return ROTATION_LANDSCAPE;
            }
            return mRotation;
        }

        private void setRotation(int rotation) {
            if (rotation != mRotation) {
                mRotation = rotation;
                onScreenRotationChanged(rotation);
            }
        }
    }
}
