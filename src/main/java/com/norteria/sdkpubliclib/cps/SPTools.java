/*
 * Debug-level logging under a fixed tag, used by AbstractCPSImpl's lifecycle hooks.
 */
package com.norteria.sdkpubliclib.cps;

import android.util.Log;

public class SPTools {
    private static final String TAG = "CPSSDK";

    /**
     * SDK 调试日志
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
