/*
 * Asks only for permissions not yet granted, or reports success at once when none are missing.
 */
package com.welsalix.tool;

import android.app.Activity;

/**
 * Requests the permissions of a PermissionInterface that are not granted yet. When all are
 * granted (or the device is below API 23), it reports success at once.
 */
public class PermissionHelper {

    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // null means none is denied; requestPermissionsFail is never called here, since the system
        // answer comes back to the activity under getPermissionsRequestCode.
        if (deniedPermissions == null) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        }
    }
}
