package com.norsator.phone.utils.runtimeForVersion6;

/**
 * 权限申请的结果回调
 */
public abstract class PermissionsResultAction {

    // 要的权限都已有
    public abstract void onGranted();

    // 这个权限没有
    public abstract void onDenied(String permission);
}
