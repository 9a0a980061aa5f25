/*
 * Static helpers that read device, OS, network and package facts for the QoS report. When a
 * Context is null or a lookup fails they fall back to UNKNOWN or -1. A blank-string check and a
 * per-character transform of a user ID complete the set. The methods do not depend on each other,
 * except that getDeviceId uses isBlankSpace.
 */
package com.garlavo.media.qos.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class QosHelpUtil {

    private static final String UNKNOWN = "UNKNOWN";

    private static final String NETWORK_WIFI = "WiFi";

    private static final String NETWORK_CARRIER = "Carrier";

    /**
     * Tries the telephony device ID, then the subscriber ID, then the ANDROID_ID setting, and
     * returns the first that is not blank. Exceptions, such as a missing permission, are swallowed
     * and the next source is tried. If all sources fail, the last value read is returned, which
     * may be null or blank.
     */
    public static String getDeviceId(Context context) {
        String deviceID = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceID = tm.getDeviceId();
                if (!QosHelpUtil.isBlankSpace(deviceID)) {
                    return deviceID;
                }
                deviceID = tm.getSubscriberId();
                if (!QosHelpUtil.isBlankSpace(deviceID)) {
                    return deviceID;
                }
            }
        } catch (Exception e) {
        }

        try {
            deviceID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!QosHelpUtil.isBlankSpace(deviceID)) {
                return deviceID;
            }
        } catch (Exception e) {
        }

        return deviceID;
    }

    /**
     * Returns UNKNOWN for a null context or a failed lookup; versionName itself may still be null.
     */
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
        }
        return UNKNOWN;
    }

    /**
     * -1 marks a null context or a failed lookup.
     */
    public static int getAppVersionCode(final Context context) {
        int versionCode = -1;
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (final Exception e) {
            }
        }
        return versionCode;
    }

    /**
     * Returns the key unchanged, so the app type is whatever ConfigManager holds.
     */
    public static final String getAppType(String key) {
        return key;
    }

    public static final String getNetworkType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        String networkType = UNKNOWN;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network other than WiFi counts as Carrier, and no active network leaves
        // UNKNOWN.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = NETWORK_WIFI;
            } else {
                networkType = NETWORK_CARRIER;
            }
        }
        return networkType;
    }

    /**
     * Model first, then manufacturer, joined by an underscore, as Key.deviceType describes.
     */
    public static final String getDeviceType() {
        final StringBuilder builder = new StringBuilder();
        builder.append(Build.MODEL);
        builder.append("_");
        builder.append(Build.MANUFACTURER);
        return builder.toString();
    }

    public static final String getOsVersion() {
        final StringBuilder builder = new StringBuilder();
        builder.append("android_");
        builder.append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * Built from the OS release like getOsVersion, with a different prefix.
     */
    public static final String getPlayerVersion() {
        final StringBuilder builder = new StringBuilder();
        builder.append("player_");
        builder.append(Build.VERSION.RELEASE);
        return builder.toString();
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static final boolean isBlankSpace(String str) {
        if (str == null || str.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string for null or empty input. Otherwise each character becomes its
     * shifted code in hex, and the pieces are joined by dashes. Example "AB": 'A' 65 at index 0
     * gives 52, "34"; 'B' 66 at index 1 gives 66-13+1+1=55, "37"; the result is "34-37".
     */
    public static String encryptUserID(String userID) {
        String cryptResult = "";

        if (userID != null && userID.length() > 0) {
            int strLegth = userID.length();
            cryptResult += fromCharToHexString(userID.charAt(0), 0);
            for (int i = 1; i < strLegth; i++) {
                cryptResult += ("-" + fromCharToHexString(userID.charAt(i), i));
            }
        }
        return cryptResult;
    }

    private static String fromCharToHexString(char c, int index) {
        int asciiOfC = (int) c;
        // A code below 13 at index 0 goes negative, and toHexString then gives the
        // two's-complement form; for example -1 becomes "ffffffff".
        int transAsciiOfC = asciiOfC - 13 + index + index % 3;
        return Integer.toHexString(transAsciiOfC);
    }
}
