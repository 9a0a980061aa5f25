/*
 * Stand-in for the engine's offline DRM licence helper (MediaDrm offline keys from a Widevine
 * licence server), which can't be had. It always refuses: it downloads no licence, makes no key
 * set id and knows no licence durations.
 */
package com.garlavo.media.core;

import android.util.Pair;

import com.garlavo.media.core.drm.MediaDrmCallback;

public class OfflineLicenseHelper {

    public interface offlineDrmLicenseListener {
        void onDrmLicenseLoaded(byte[] keySetId);

        void onDrmLicenseError(String message);

        void onDrmKeysRemoved();

        void onDrmKeysRestored();
    }

    private MediaDrmCallback mMediaDrmCallback;
    private offlineDrmLicenseListener mListener;

    public void setMediaDrmCallback(MediaDrmCallback callback) {
        mMediaDrmCallback = callback;
    }

    public void setDrmLicenseListener(offlineDrmLicenseListener listener) {
        mListener = listener;
    }

    public void downloadLicense() {
        if (mListener != null) {
            mListener.onDrmLicenseError("Offline DRM licences are not available.");
        }
    }

    /**
     * Null: the duration of a licence is unknown.
     */
    public Pair<Long, Long> getLicenseDurationRemainingSec(byte[] keySetId) {
        return null;
    }
}
