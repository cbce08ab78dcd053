package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Описание устройства и версии приложения для обращений в службу поддержки.
 */
public final class DeviceInfo {

    public static String getDescription(Context context) {
        return context.getPackageName() + " " + getVersionName(context) + "; Android " + Build.VERSION.RELEASE
                + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app's version name, "" if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
