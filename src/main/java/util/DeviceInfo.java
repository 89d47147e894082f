/*
 * Static getters over android.os.Build: getOsVersion gives the user-visible release string,
 * getApiVersion the numeric SDK level.
 */
package util;

import android.os.Build;

/** What the device says of itself. */
public class DeviceInfo {
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
