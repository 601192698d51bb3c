/*
 * Callers pass an activity or either kind of fragment, and a fragment resolves to its activity.
 * The headless PermissionFragment receives the permission and callback through its fields before
 * it is added. Its onCreate asks the system with request code 1, and its result handler detaches
 * the fragment and picks accept, reject or alwaysReject.
 */
package com.norteria.sdkpubliclib.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请：已授权直接回调 accept，否则向系统申请，由无界面的 Fragment 接收系统的结果
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    public void requestPermissions(Activity activity, String permission, PermissionCallBack callBack) {
        // If the permission is already granted, the callback fires synchronously and no fragment
        // is added; with a null callback the call does nothing.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callBack != null) {
                callBack.accept(permission);
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permission = permission;
        fragment.callBack = callBack;
        // commitAllowingStateLoss lets the add proceed after the activity has saved its state,
        // where a plain commit would throw. The transaction still runs later on the main thread.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public void requestPermissions(android.support.v4.app.Fragment fragment, String permission, PermissionCallBack callBack) {
        requestPermissions(fragment.getActivity(), permission, callBack);
    }

    public void requestPermissions(android.app.Fragment fragment, String permission, PermissionCallBack callBack) {
        requestPermissions(fragment.getActivity(), permission, callBack);
    }

    public static class PermissionFragment extends android.app.Fragment {
        private String permission;
        private PermissionCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(new String[]{permission}, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed before the callback runs, so it never stays attached after
            // its single result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callBack == null) {
                return;
            }
            // An empty grantResults, which the platform gives when the request is interrupted,
            // counts as not granted. After a denial, a false rationale flag means the user chose
            // never to be asked again, so alwaysReject is used.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callBack.accept(permission);
            } else if (shouldShowRequestPermissionRationale(permission)) {
                callBack.reject(permission);
            } else {
                callBack.alwaysReject(permission);
            }
        }
    }
}
