/*
 * The three outcomes of a runtime permission request, each given the permission name.
 */
package com.norteria.sdkpubliclib.permission;

public interface PermissionCallBack {
    void accept(String permission);

    void reject(String permission);

    /**
     * 用户拒绝且系统不再弹出申请
     */
    void alwaysReject(String permission);
}
