package com.garlavo.android.tracking.core.tracker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Device facts and param rules shared by the trackers.
 */
public class NLTrackerUtil {

    /**
     * @return the type name of the connected network ("WIFI", "MOBILE", ...), or "NONE"
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    /**
     * @return the app's version code, or -1 when it cannot be read
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersioCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static class NLTrackerParamUtil {

        /**
         * @return the MD5 hex of the user id, or "" for an empty id
         */
        public static String encryptUserId(String userId) {
            if (TextUtils.isEmpty(userId)) {
                return "";
            }
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(userId.getBytes(Charset.forName("UTF-8")));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                return "";
            }
        }

        /**
         * A hit is sent only when its JS result has fields and its params say what it is: an event
         * carries "_trackType", a media report carries the collector's "_viewID".
         *
         * @param tagEvent log tag for events
         * @param tagMedia log tag for media reports
         * @param jsResult the fields the JS module made
         * @param params   the params given to the JS module
         */
        public static boolean checkParamsMapValid(String tagEvent, String tagMedia, Map<String, String> jsResult,
                                                  Map<String, Object> params) {
            boolean event = params != null && params.get("_trackType") != null;
            boolean media = params != null && params.get("_viewID") != null;
            String tag = event || !media ? tagEvent : tagMedia;
            if (jsResult == null || jsResult.isEmpty()) {
                NLTrackerLog.e(tag, "no fields from the JS module: " + params);
                return false;
            }
            if (!event && !media) {
                NLTrackerLog.e(tag, "neither _trackType nor _viewID in " + params);
                return false;
            }
            if (NLTrackerLog.isDebugMode()) {
                for (Map.Entry<String, String> entry : jsResult.entrySet()) {
                    NLTrackerLog.d(tag, entry.getKey() + " = " + entry.getValue());
                }
            }
            return true;
        }
    }
}
