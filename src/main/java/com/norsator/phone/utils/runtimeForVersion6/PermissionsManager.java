/*
 * Lazily created singleton that checks every permission the manifest requests. It reads the
 * requested list from the package info and collects those not yet granted. It then calls onGranted
 * at once, or asks the system for the missing ones with request code 1. When some are missing,
 * this method makes no call on the action.
 */
package com.norsator.phone.utils.runtimeForVersion6;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 6.0 运行时权限
 */
public class PermissionsManager {

    private static PermissionsManager sInstance;

    private PermissionsManager() {
    }

    /**
     * synchronized, so two threads can't each create an instance.
     */
    public synchronized static PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    /**
     * 检查 manifest 里声明的全部权限：都有就回调 onGranted，否则向系统申请缺少的那些
     */
    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        String[] permissions = null;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Null when the manifest requests no permissions; then nothing is missing and
            // onGranted runs.
            permissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves permissions null, which also ends in onGranted.
            e.printStackTrace();
        }
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
        } else {
            // Request code 1 identifies this request in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
        }
    }
}
