/*
 * Gathers device, build and app details for reporting. It builds a user agent from the default
 * WebView string, tries several sources in turn for a device id, and reads the manifest version
 * name and code, a network label, and model and OS strings. getDeviceInfo joins build fields,
 * screen metrics, package data, getOS and getNetworkType into one sectioned text, and
 * sendDeviceInfo puts that text in the body of a mailto intent. No state is kept between calls;
 * each method reads what it needs from the Context or Activity passed in.
 */
package com.garlavo.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.Locale;

/**
 * The <code>DeviceUtil</code> provides the utilities for device.
 * We can get the information from the device here now,
 * So the device hardware and software can be new/updated frequently,
 * Please be always keep the information here well updated and touchable,
 * to keep this util works well always.
 */
public class DeviceUtil {

    /**
     * Label values for getNetworkType, which returns only one of these two.
     */
    private static final String NETWORK_WIFI = "WiFi";
    private static final String NETWORK_CARRIER = "Carrier";

    /**
     * Joins the default WebView user agent, a device-form marker, the lower-cased app name and the
     * version name with single spaces; a new WebView is created on each call, and a null appName
     * throws on toLowerCase.
     */
    public static String getNLUserAgent(Context appContext, String appName) {
        StringBuffer sb = new StringBuffer();
        String defaultUA = new WebView(appContext).getSettings().getUserAgentString();
        sb.append(defaultUA);
        // With an empty default agent no marker is added, but the space after it still is, so the
        // result then starts with a space.
        if (!TextUtils.isEmpty(defaultUA)) {
            sb.append(" ");
            String uaLower = defaultUA.toLowerCase(Locale.US);
            // The test is indexOf greater than zero, so "android" at the very start does not
            // count. Example: an agent containing "Android" but not "Mobile" gets "android"; one
            // containing "Mobile", or lacking "Android" after position zero, gets "android
            // mobile".
            if ((uaLower.indexOf("android") > 0) && (uaLower.indexOf("mobile") < 0)) {
                sb.append("android");
            }
            else {
                sb.append("android mobile");
            }
        }
        sb.append(" ");
        sb.append(appName.toLowerCase(Locale.US));
        sb.append(" ");
        // Appends "UNKNOWN" when the package lookup throws, or "null" when the package has no
        // version name.
        sb.append(getAppVersionName(appContext));
        return sb.toString();
    }

    /**
     * Returns the device id, such as: IMEI or MEID or ESN, falling back to the
     * subscriber id and then the Android id.
     *
     * @param context a {@link Context}.
     * @return The device id.
     */
    public static String getDeviceId(Context context) {
        // Sources are tried in order: telephony device id, then subscriber id, then the Android
        // id; the first one that is not blank is returned.
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                deviceId = telephonyManager.getDeviceId();
                if (!StringUtil.isBlankSpace(deviceId)) {
                    return deviceId;
                }
                deviceId = telephonyManager.getSubscriberId();
                if (!StringUtil.isBlankSpace(deviceId)) {
                    return deviceId;
                }
            }

        } catch (Exception e) {
            // ignore;
        }
        // Any exception from the telephony lookups is swallowed, so the Android id is still tried.
        try {
            deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!StringUtil.isBlankSpace(deviceId)) {
                return deviceId;
            }

        } catch (Exception e) {
            // ignore
        }
        // Reached when every source is blank or throws, so callers must handle null.
        return null;
    }

    /**
     * Returns the app version name defined in manifest file.
     *
     * @param context a {@link Context} object.
     * @return The version name.
     */
    public static String getAppVersionName(Context context) {
        // "UNKNOWN" survives only when the package lookup throws; a manifest without a version
        // name yields null instead.
        String appVersionName = "UNKNOWN";
        try {
            PackageManager mPackageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            // do nothing
        }
        return appVersionName;
    }

    /**
     * Returns the app version code defined in manifest file.
     *
     * @param context a {@link Context} object.
     * @return The version code.
     */
    public static int getAppVersionCode(Context context) {
        // -1 is returned when the package lookup throws.
        int appVersionCode = -1;
        try {
            PackageManager mPackageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            // do nothing
        }
        return appVersionCode;
    }

    public static final String getNetworkType(Context context) {
        String network = NETWORK_CARRIER;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active connection, which keeps the Carrier default; connection
        // types other than Wi-Fi and mobile also keep it.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                network = NETWORK_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                network = NETWORK_CARRIER;
            }
        }

        return network;
    }

    public static final String getDeviceType() {
        // Model first, then manufacturer, joined by an underscore.
        return Build.MODEL + "_" + Build.MANUFACTURER;
    }

    public static final String getOS() {
        // For example, release 4.4 gives "android_4.4".
        return "android_" + Build.VERSION.RELEASE;
    }

    /**
     * Sends device info and app info through a email to an applicable email
     * app, such as gmail.
     *
     * @param activity     The activity.
     * @param emailAddress The address which the email will send to.
     * @param mailTitle    The subject of the email.
     */
    public static void sendDeviceInfo(Activity activity, String emailAddress, String mailTitle) {
        // Does nothing when the activity or address is null; the body is the full getDeviceInfo
        // report.
        if (activity != null && emailAddress != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("plain/text");
            intent.setData(Uri.parse("mailto:" + emailAddress));
            intent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
            intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo(activity));
            activity.startActivity(intent);
        }
    }

    /**
     * Builds a plain-text report in up to four sections (Device, Screen, App and OS), each line
     * "KEY:value" ending in a newline; returns null only for a null activity.
     */
    public static String getDeviceInfo(Activity activity) {
        if (activity == null) {
            return null;
        }

        StringBuilder phoneInfo = new StringBuilder();
        phoneInfo.append("Device Information -->" + "\n");
        phoneInfo.append("Product:" + android.os.Build.PRODUCT + "\n");
        phoneInfo.append("CPU_ABI:" + android.os.Build.CPU_ABI + "\n");
        phoneInfo.append("TAGS:" + android.os.Build.TAGS + "\n");
        phoneInfo.append("VERSION_CODES.BASE:" + android.os.Build.VERSION_CODES.BASE + "\n");
        phoneInfo.append("MODEL:" + android.os.Build.MODEL + "\n");
        phoneInfo.append("SDK:" + android.os.Build.VERSION.SDK + "\n");
        phoneInfo.append("VERSION.RELEASE:" + android.os.Build.VERSION.RELEASE + "\n");
        phoneInfo.append("DEVICE:" + android.os.Build.DEVICE + "\n");
        phoneInfo.append("DISPLAY:" + android.os.Build.DISPLAY + "\n");
        phoneInfo.append("BRAND:" + android.os.Build.BRAND + "\n");
        phoneInfo.append("BOARD:" + android.os.Build.BOARD + "\n");
        phoneInfo.append("FINGERPRINT:" + android.os.Build.FINGERPRINT + "\n");
        phoneInfo.append("ID:" + android.os.Build.ID + "\n");
        phoneInfo.append("MANUFACTURER:" + android.os.Build.MANUFACTURER + "\n");
        phoneInfo.append("USER:" + android.os.Build.USER + "\n");
        // The device id here comes from ConfigManager under "deviceId", not from getDeviceId.
        phoneInfo.append("DEVICEID:" + ConfigManager.getValue("deviceId") + "\n");
        phoneInfo.append("\n");

        DisplayMetrics dm = new DisplayMetrics();
        // Fills in the metrics of the activity's default display, so the figures describe that
        // display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        phoneInfo.append("Screen Information -->" + "\n");
        phoneInfo.append("DENSITY:" + dm.density + "\n");
        phoneInfo.append("HEIGHTPIXELS:" + dm.heightPixels + "\n");
        phoneInfo.append("WIDTHPIXELS:" + dm.widthPixels + "\n");
        phoneInfo.append("DENSITYDPI:" + dm.densityDpi + "\n");
        phoneInfo.append("SCALEDDENSITY:" + dm.scaledDensity + "\n");
        phoneInfo.append("XDPI:" + dm.xdpi + "\n");
        phoneInfo.append("YDPI:" + dm.ydpi + "\n");
        phoneInfo.append("\n");

        // If getPackageInfo throws, the App section is left out entirely; if a later call throws,
        // the header and any lines already appended stay.
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            phoneInfo.append("App Information -->" + "\n");
            phoneInfo.append("APPNAME:" + pi.applicationInfo.loadLabel(activity.getPackageManager()).toString() + "\n");
            phoneInfo.append("PACKAGENAME:" + pi.packageName + "\n");
            phoneInfo.append("VERSIONNAME:" + pi.versionName + "\n");
            phoneInfo.append("VERSIONCODE:" + pi.versionCode + "\n");
            phoneInfo.append("\n");
        } catch (Exception e) {
            // do nothing
        }

        // The OS section ends without the blank line the other sections get.
        phoneInfo.append("OS Information: -->" + "\n");
        phoneInfo.append("OS:" + DeviceUtil.getOS() + "\n");
        phoneInfo.append("NETWORKTYPE:" + DeviceUtil.getNetworkType(activity) + "\n");

        return phoneInfo.toString();
    }

}
