/*
 * Reports the device class from an integer resource and caches the first value read in a static
 * field, so later calls skip the lookup. Phone and tablet checks compare that value with the three
 * type constants, and test mode is read from the isTestMode config value.
 */
package com.garlavo.ahl.library.util;

import android.content.Context;
import android.content.res.Resources;

import com.garlavo.ahl.R;
import com.garlavo.android.framework.application.config.ConfigManager;

public class DeviceTypeHelper {
    private DeviceTypeHelper() {
    }

    public static final int S_DEVICE_TYPE_PHONE = 0;
    public static final int S_DEVICE_TYPE_TABLET_7_INCH = 1;
    public static final int S_DEVICE_TYPE_TABLET_10_INCH = 2;
    private static Integer S_CURRENT_DEVICE_TYPE;

    public static int getDeviceType(Context context) {
        return getDeviceType(context.getResources());
    }

    /**
     * The cached value is never refreshed, so the first Resources passed decides the answer for
     * the whole process.
     */
    public static int getDeviceType(Resources res) {
        if (S_CURRENT_DEVICE_TYPE == null) {
            S_CURRENT_DEVICE_TYPE = res.getInteger(R.integer.current_device_type);
        }
        return S_CURRENT_DEVICE_TYPE;
    }

    public static boolean isPhone(Resources res) {
        return getDeviceType(res) == S_DEVICE_TYPE_PHONE;
    }
    
    public static boolean isPhone(Context context){
        return isPhone(context.getResources());
    }

    public static boolean isTestMode() {
        String testModeValue = ConfigManager.getValue("isTestMode");
        try {
            // Only text equal to true, ignoring case, gives true; a missing value or any other
            // text gives false.
            return testModeValue == null ? false : Boolean.valueOf(testModeValue);
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isTablet(Context context){
        // Either tablet constant counts as a tablet.
        return getDeviceType(context.getResources()) == S_DEVICE_TYPE_TABLET_10_INCH ||  getDeviceType(context.getResources()) == S_DEVICE_TYPE_TABLET_7_INCH;
    }
}
