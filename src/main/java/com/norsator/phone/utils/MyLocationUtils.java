/*
 * Checks whether the GPS provider is on and, only when it is off, opens the system location
 * settings screen so the user can turn it on.
 */
package com.norsator.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位相关
 */
public class MyLocationUtils {

    /**
     * GPS 没开时打开系统的定位设置页
     */
    public static void openGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
