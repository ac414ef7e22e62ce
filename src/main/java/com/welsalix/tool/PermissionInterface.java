/*
 * The permissions, the request code and the two outcome callbacks that a screen gives
 * PermissionHelper.
 */
package com.welsalix.tool;

/**
 * What a screen asks for through PermissionHelper, and how it hears the answer.
 */
public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    /**
     * PermissionHelper itself never calls this.
     */
    void requestPermissionsFail();
}
