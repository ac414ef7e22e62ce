package com.welsalix.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Every permission is treated as granted below API 23, where permissions are given at install
 * time.
 */
public class PermissionUtil {

    /**
     * 检查应用是否已被授予指定权限。
     *
     * @param context    上下文对象
     * @param permission 需要检查的权限字符串，例如 Manifest.permission.CAMERA
     * @return 如果已授予该权限，则返回 true；否则返回 false。
     */
    public static boolean hasPermission(Context context, String permission) {
        // 对于 API 23 以下版本，默认所有权限都已授予
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求指定的权限。如果设备运行在 Android 6.0 (API 23) 或更高版本，会弹出请求权限的对话框。
     *
     * @param activity    当前 Activity 对象
     * @param permissions 要请求的权限数组
     * @param requestCode 用于标识权限请求操作的请求码，后续在 onRequestPermissionsResult 中回调使用
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result arrives later in the Activity's onRequestPermissionsResult with the same
            // requestCode. Below API 23 no callback comes, so callers must not wait for one.
            activity.requestPermissions(permissions, requestCode);
        }
        // 对于 API 23 以下的版本，无需请求权限，系统已自动授予
    }

    /**
     * 获取尚未授予的权限列表。
     *
     * @param context     上下文对象
     * @param permissions 要检查的权限数组
     * @return 已拒绝授予的权限数组，如果都已授予或 API 版本低于 23，则返回 null；否则返回数组以传递给 requestPermissions 方法。
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // null means either "below API 23" or "all granted". Callers must check for null before
        // passing the result to requestPermissions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        // 筛选出未授予的权限
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        // Denied permissions keep their input order. An empty input array also returns null.
        return deniedPermissions.size() > 0 ? deniedPermissions.toArray(new String[deniedPermissions.size()]) : null;
    }
}
