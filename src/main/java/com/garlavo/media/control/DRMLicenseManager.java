/*
 * Acquires offline Widevine DRM licenses and keeps a record per media item through a
 * DRMLicenseDBHelper. init creates one process-wide instance, and callers then reach it through
 * getInstance. acquireDRMLicense validates the request and builds an OfflineLicenseHelper whose
 * network calls go through the inner WidevineMediaDrmCallback. On success it stores the key set id
 * as a string under the media URL with its query string removed. The remaining methods link, read,
 * activate or delete those stored records.
 */
package com.garlavo.media.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlavo.media.core.OfflineLicenseHelper;
import com.garlavo.media.core.Util;
import com.garlavo.media.core.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class DRMLicenseManager {

    /**
     * Receives the outcome of acquireDRMLicense: validation and request failures arrive through
     * onError, and a stored key set id arrives through onAcquired.
     */
    public interface OnAcquireLicenseListener {

        void onAcquired(String licenseId);

        void onError(String msg);

    }

    private Context mAppContext;
    private DRMLicenseDBHelper mDBHelper;
    /**
     * Set once by init and returned by getInstance; it stays null until init runs.
     */
    private static DRMLicenseManager sInstance;


    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * context.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DRMLicenseManager(context);
        }
    }

    public static DRMLicenseManager getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context rather than the caller's, so the long-lived instance does not
     * hold on to a short-lived context.
     */
    private DRMLicenseManager(Context context) {
        this.mAppContext = context.getApplicationContext();
        this.mDBHelper = new DRMLicenseDBHelper(mAppContext);
    }

    /**
     * The checks run in order and stop at the first failure, which is reported synchronously
     * through the listener; the download starts only when every check passes. A null listener
     * means results are dropped.
     */
    public void acquireDRMLicense(Context context, MediaRequest mediaRequest, final OnAcquireLicenseListener listener) {
        final String dataSource = getDataSource(mediaRequest.getDataSource());
        final String licenseServer = mediaRequest.getDRMLicenseServer();
        final String actionToken = mediaRequest.getDRMToken();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listener != null) {
                listener.onError("DRM is not supported");
            }
        } else if (TextUtils.isEmpty(dataSource)) {
            if (listener != null) {
                listener.onError("Data Source is empty");
            }
        } else if (TextUtils.isEmpty(licenseServer)) {
            if (listener != null) {
                listener.onError("License Server is empty");
            }
        } else if (TextUtils.isEmpty(actionToken)) {
            if (listener != null) {
                listener.onError("Action Token is empty");
            }
        } else {
            // If the player library cannot be initialised, this throws instead of calling the
            // listener, unlike the checks above.
            if (!MediaPlayerManager.initPlayer(context.getApplicationContext())) {
                throw new IllegalStateException("Failed to init player library.");
            }
            OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper();
            offlineLicenseHelper.setMediaDrmCallback(new WidevineMediaDrmCallback(licenseServer, actionToken, listener));
            offlineLicenseHelper.setDrmLicenseListener(new OfflineLicenseHelper.offlineDrmLicenseListener() {
                @Override
                public void onDrmLicenseLoaded(byte[] keySetId) {
                    // The bytes become a string through the platform default charset and are
                    // stored that way; queryLicenseKeySetId turns the string back into bytes with
                    // getBytes.
                    String keySetStr = new String(keySetId);
                    if (!TextUtils.isEmpty(keySetStr)) {
                        // Stored under the stripped data source, the same form that
                        // setDownloadFile passes to the helper.
                        mDBHelper.insertLicense(dataSource, keySetStr);
                        if (listener != null) {
                            listener.onAcquired(keySetStr);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("KeySet Id is empty.");
                        }
                    }
                }

                @Override
                public void onDrmLicenseError(String msg) {
                    if (listener != null) {
                        listener.onError(msg);
                    }
                }

                @Override
                public void onDrmKeysRemoved() {

                }

                @Override
                public void onDrmKeysRestored() {

                }
            });
            offlineLicenseHelper.downloadLicense();
        }
    }

    /**
     * Strips the query string the same way acquireDRMLicense does, so both calls use the same key
     * for one media item.
     */
    public void setDownloadFile(String dataSource, String filePath) {
        this.mDBHelper.updateDownloadFilePath(getDataSource(dataSource), filePath);
    }

    public void deleteLicense(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            this.mDBHelper.deleteLicense(filePath);
        }
    }

    public LicenseDetails queryLicenseDetails(String filePath) {
        return TextUtils.isEmpty(filePath) ? null : this.mDBHelper.queryLicenseDetails(filePath);
    }

    public byte[] queryLicenseKeySetId(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String keysetId = this.mDBHelper.queryLicenseKeySetId(filePath);
        // An empty file path gives null, while a path with no stored id gives an empty array, so
        // callers can tell the two cases apart.
        return TextUtils.isEmpty(keysetId) ? new byte[0] : keysetId.getBytes();
    }

    /**
     * Records the current wall-clock time in milliseconds as the activation time for that file
     * path.
     */
    public void activeLicense(String filePath) {
        this.mDBHelper.updateLicenseActivation(filePath, System.currentTimeMillis());
    }

    // Strips the query string so the same media maps to one license entry.
    private String getDataSource(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.indexOf("?");
        // The check index > 0 keeps a string that starts with '?' whole; for example, a/v.mpd?t=1
        // becomes a/v.mpd.
        if (index > 0) {
            url = url.substring(0, index);
        }
        return url;
    }


    /**
     * Performs the provisioning and key HTTP requests for OfflineLicenseHelper, using the license
     * server and token from a single acquireDRMLicense call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private class WidevineMediaDrmCallback implements MediaDrmCallback {

        private String server;
        private String token;
        private OnAcquireLicenseListener listener;

        /**
         * Bound to the main looper, so error callbacks reach the listener on the main thread
         * whichever thread the requests run on.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public WidevineMediaDrmCallback(String server, String token, OnAcquireLicenseListener listener) {
            this.server = server;
            this.token = token;
            this.listener = listener;
        }

        @Override
        public byte[] executeProvisionRequest(UUID uuid, MediaDrm.ProvisionRequest request) throws IOException {
            // The provisioning request goes to the default provisioning URL with the request data
            // appended as a signedRequest parameter; no body is sent.
            String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
            StringBuilder dataBuilder = new StringBuilder();
            byte[] license = Util.executePost(url, null, null, dataBuilder);
            // A null result counts as failure, and whatever text is in dataBuilder becomes the
            // listener's message.
            if (license == null) {
                onError(dataBuilder);
            }
            return license;
        }

        @Override
        public byte[] executeKeyRequest(UUID uuid, MediaDrm.KeyRequest request) throws IOException {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("Content-Type", "application/x-www-form-urlencoded");
            // The same token is sent both as the Authorization header and as CustomData.
            properties.put("Authorization", token);
            properties.put("CustomData", token);
            StringBuilder dataBuilder = new StringBuilder();
            byte[] license = Util.executePost(server, request.getData(), properties, dataBuilder);
            if (license == null) {
                onError(dataBuilder);
            }
            return license;
        }

        /**
         * The message is read before the builder is cleared, so the posted callback is not
         * affected by the reset.
         */
        private void onError(StringBuilder dataBuilder) {
            final String msg = getErrorMsg(dataBuilder);
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(msg);
                    }
                });
            }
            dataBuilder.setLength(0);
        }

        /**
         * Falls back to a fixed message when the builder is empty.
         */
        private String getErrorMsg(StringBuilder dataBuilder) {
            String msg = dataBuilder.toString();
            if (TextUtils.isEmpty(msg)) {
                msg = "Request DRM License Error";
            }
            return msg;
        }
    }

}
