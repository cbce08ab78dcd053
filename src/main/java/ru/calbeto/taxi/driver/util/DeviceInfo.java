package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Описание устройства и версии приложения для обращений в службу поддержки.
 */
public final class DeviceInfo {

    public static String getDescription(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return context.getPackageName() + " " + version + "; Android " + Build.VERSION.RELEASE
                + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
